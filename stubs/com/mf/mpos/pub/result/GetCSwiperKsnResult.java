// Stand-in for the MF mPOS SDK's reader-identity result: the connected reader's serial number.
package com.mf.mpos.pub.result;

public class GetCSwiperKsnResult {
    public String sn;
}
