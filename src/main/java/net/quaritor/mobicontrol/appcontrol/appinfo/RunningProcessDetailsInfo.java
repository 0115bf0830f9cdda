/*
 * Mutable holder of one process's package list, memory figures and condition, filled through
 * setters and then serialized. The output order is the package count and names, then the Dalvik,
 * native and other memory values as unsigned ints, the condition code, the cause component name
 * and the condition message. Fields never set serialize as 0, as an empty package list, or as
 * empty strings.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.comm.misc.SotiDataBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * Details of running process.
 */
public class RunningProcessDetailsInfo {

    private List<String> packages;
    private long memDalvik;
    private long memNative;
    private long memOther;
    private int condition;
    private String causeComponentName;
    private String conditionMsg;

    public RunningProcessDetailsInfo() {
        packages = new ArrayList<String>();
    }

    @SuppressWarnings("unused")
    public void setPackages(@NotNull Optional<String[]> value) {
        // An absent Optional gives an empty list. A present array is wrapped by Arrays.asList, a
        // fixed-size view backed by that array, so later changes to the array appear in the
        // output.
        packages = value.isPresent() ? Arrays.asList(value.get()) : new ArrayList<String>();
    }

    @SuppressWarnings("unused")
    public void setMemDalvik(long memDalvik) {
        this.memDalvik = memDalvik;
    }

    @SuppressWarnings("unused")
    public void setMemNative(long memNative) {
        this.memNative = memNative;
    }

    @SuppressWarnings("unused")
    public void setMemOther(long memOther) {
        this.memOther = memOther;
    }

    @SuppressWarnings("unused")
    public void setCondition(int condition) {
        this.condition = condition;
    }

    @SuppressWarnings("unused")
    public void setCauseComponentName(String causeComponentName) {
        this.causeComponentName = causeComponentName;
    }

    @SuppressWarnings("unused")
    public void setConditionMsg(String conditionMsg) {
        this.conditionMsg = conditionMsg;
    }

    private String getSafeString(String src) {
        // Null and empty both become an empty string, so unset cause and message fields never
        // reach writeString as null.
        return Strings.isNullOrEmpty(src) ? "" : src;
    }

    public SotiDataBuffer serialize(SotiDataBuffer dst) throws IOException {
        // The count is written before the names so a reader knows how many strings follow.
        dst.writeInt(packages.size());
        for (String pckg : packages) {
            dst.writeString(pckg);
        }
        dst.writeUnsignedInt(memDalvik);
        dst.writeUnsignedInt(memNative);
        dst.writeUnsignedInt(memOther);
        dst.writeInt(condition);
        dst.writeString(getSafeString(causeComponentName));
        dst.writeString(getSafeString(conditionMsg));
        return dst;
    }
}
