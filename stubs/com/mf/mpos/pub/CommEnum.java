// Stand-in for the MF mPOS SDK (com.mf.mpos.pub.CommEnum): the enum values the app passes and checks.
package com.mf.mpos.pub;

public class CommEnum {
    public enum COMMRET { NOERROR, NOTCONNECTED }

    public enum CONNECTMODE { BLUETOOTH }

    public enum KEYINDEX { INDEX0 }

    public enum WORKKEYTYPE { DOUBLEMAG }

    public enum MAINKEYENCRYPT { KEK }

    public enum MAINKEYTYPE { DOUBLE }

    public enum TRANSTYPE { FUNC_SALE }
}
