// Stand-in for the MF mPOS SDK (com.mf.mpos.pub.result.ReadCardResult): the card data a read returns.
package com.mf.mpos.pub.result;

public class ReadCardResult {
    /** 0 cancelled, 1 magnetic stripe, 2 IC, 4 timeout, 5 read error, 6 read failed. */
    public int cardType;
    public String pan;
    public String serviceCode;
    public int pinLen;
    public String pinblock;
    public String track2;
    public String expData;
    public String pansn;
    public String icData;
}
