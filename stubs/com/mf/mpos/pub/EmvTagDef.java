// Stand-in for the MF mPOS SDK (com.mf.mpos.pub.EmvTagDef): the EMV tags the app names, as their tag numbers.
package com.mf.mpos.pub;

public class EmvTagDef {
    public static final int EMV_TAG_9F33_TM_CAP = 0x9F33;
    public static final int EMV_TAG_95_TM_TVR = 0x95;
    public static final int EMV_TAG_9F37_TM_UNPNUM = 0x9F37;
    public static final int EMV_TAG_9F1E_TM_IFDSN = 0x9F1E;
    public static final int EMV_TAG_9F10_IC_ISSAPPDATA = 0x9F10;
    public static final int EMV_TAG_9F26_IC_AC = 0x9F26;
    public static final int EMV_TAG_82_IC_AIP = 0x82;
    public static final int EMV_TAG_DF31_IC_IISSCRIRES = 0xDF31;
    public static final int EMV_TAG_9F1A_TM_CNTRYCODE = 0x9F1A;
    public static final int EMV_TAG_9A_TM_TRANSDATE = 0x9A;
}
