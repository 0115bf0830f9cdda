package net.quaritor.mobicontrol.util;

/**
 * Contains enumerated file permissions.
 */
public enum FileRight {

    /**
     * Values are mode bits: 0700|0070|0001 = 0771, 0666, 0660, and 0700|0070|0004|0001 = 0775.
     */
    RWXU_RWXG_XO(Right.S_IRWXU | Right.S_IRWXG | Right.S_IXOTH),
    RWU_RWG_RWO(Right.S_IRUSR | Right.S_IWUSR | Right.S_IRGRP | Right.S_IWGRP | Right.S_IROTH | Right.S_IWOTH),
    RWU_RWG(Right.S_IRUSR | Right.S_IWUSR | Right.S_IRGRP | Right.S_IWGRP),
    RWXU_RWXG_RXO(Right.S_IRWXU | Right.S_IRWXG | Right.S_IROTH | Right.S_IXOTH);


    /**
     * The chmod Unix system call uses inode constants to set file permissions.
     * Setting 0777 octal value to a chmod command will grant file access to all users on the system.
     */
    private static class Right {
        /**
         * The leading 0 makes these Java octal literals.
         */
        static final int S_IRUSR = 0400; /* read permission: owner */
        static final int S_IWUSR = 0200; /* write permission: owner */
        static final int S_IXUSR = 0100; /* execute/search permission: owner */
        static final int S_IRWXU = S_IRUSR | S_IWUSR | S_IXUSR; /* read, write, execute: owner */

        static final int S_IRGRP = 040; /* read permission: group */
        static final int S_IWGRP = 020; /* write permission: group */
        static final int S_IXGRP = 010; /* execute/search permission: group */
        static final int S_IRWXG = S_IRGRP | S_IWGRP | S_IXGRP; /* read, write, execute: group */

        static final int S_IROTH = 04; /* read permission: other */
        static final int S_IWOTH = 02; /* write permission: other */
        static final int S_IXOTH = 01; /* execute/search permission: other */
        static final int S_IRWXO = S_IROTH | S_IWOTH | S_IXOTH; /* read, write, execute: other */
    }

    FileRight(int fileRight) {
        octal = fileRight;
    }

    /**
     * Holds the mode as a plain int; for example 0775 is 509 in decimal.
     */
    private int octal;

    public int getPermission(){
        return octal;
    }

    /**
     * Returns the constant name, not the permission number.
     */
    @Override
    public String toString() {
        return name();
    }
}
