// Stand-in for the MF mPOS SDK's key-loading result: whether the reader answered and whether it took the keys.
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

public class LoadKeyResult {
    public CommEnum.COMMRET commResult;
    public boolean loadResult;
}
