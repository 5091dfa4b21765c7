/*
 * Holds the C and A row prefixes, row column indexes 0 to 4 (info, code, param, present, data),
 * and value kinds numbered 0 to 5 from NA to REPEAT.
 */
package com.renvarix.dt;

public interface IDecisionTableConstants {

    public static final String CONDITION = "C";

    public static final String ACTION = "A";

    public static final int INFO_COLUMN = 0;

    public static final int CODE_COLUMN = 1;

    public static final int PARAM_COLUMN= 2;

    public static final int PRESENT_COLUMN = 3;

    public static final int DATA_COLUMN = 4;

    /**
     * Shares index 0 with INFO_COLUMN.
     */
    public static final int PROXY_DATA_COLUMN = 0;

    public static final int NA_VALUE = 0;

    public static final int BOOLEAN_VALUE = NA_VALUE + 1;

    public static final int PARAMETER_VALUE = BOOLEAN_VALUE + 1;

    public static final int DEFAULT_VALUE = PARAMETER_VALUE + 1;

    public static final int NOT_VALUE = DEFAULT_VALUE + 1;

    public static final int REPEAT_VALUE = NOT_VALUE + 1;

}
