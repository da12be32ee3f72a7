// Stand-in for the MF mPOS SDK's connect result: whether the reader took the connection.
package com.mf.mpos.pub.result;

public class ConnectPosResult {
    public boolean bConnected;
}
