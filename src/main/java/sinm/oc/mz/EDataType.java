package sinm.oc.mz;

/**
 * <p>
 * Data types.
 * </p>
 *
 */
public enum EDataType {
    /**
     * Action data type.
     */
    ACTION("action"),
    /**
     * 
     * Contents data type.
     */
    CONTENTS("contents");

    private final String type;

    private EDataType(String dataType) {
        this.type = dataType;
    }

    /**
     * Get data type.
     * 
     * @return the string of data type.
     */
    String getDataType() {
        return type;
    }
}
