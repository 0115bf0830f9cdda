package net.quaritor.mobicontrol.ui;

/**
 * Validated states for Catalogs operations with server
 * <p>
 * Every server operation could be in any of those states
 */
public enum CatalogTaskState {
    /**
     * The stored numbers, not the ordinals, are the converted form; each number is its ordinal
     * plus one.
     */
    INIT(1),
    DOWNLOAD_CANCELED(2),
    DOWNLOAD_ERROR(3),
    DOWNLOAD_END(4),
    DOWNLOAD_PROGRESS(5),
    DOWNLOAD_START(6),
    INSTALLING(7),
    INSTALLED(8),
    INSTALL_FAILED(9),
    END(10);

    private final int val;

    CatalogTaskState(int val){
        this.val = val;
    }

    public int toInt(){
        return val;
    }

    /**
     * Any value outside 1 to 10 throws IndexOutOfBoundsException; null is never returned.
     */
    public static CatalogTaskState fromInt(int what){
        for(CatalogTaskState task : values()){
            if(what == task.toInt())
                return task;
        }
        throw new IndexOutOfBoundsException(String.format("CatalogTask cannot convert value [%d] to enum", what));
    }
}
