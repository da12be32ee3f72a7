// Stand-in for the MF mPOS SDK (com.mf.mpos.pub.param.ReadCardParam): what a card read asks of the reader.
package com.mf.mpos.pub.param;

import com.mf.mpos.pub.CommEnum;

public class ReadCardParam {
    public long amount;
    public long authAmount;
    public CommEnum.TRANSTYPE transType;
    public String orderid;
    public String lsh;
    boolean pinInput;
    onStepListener stepListener;

    /** Called by the reader as the read goes on: 1 waiting for the card, 2 reading, 3 waiting for the PIN. */
    public interface onStepListener {
        void onStep(byte step);
    }

    public void setPinInput(boolean pinInput) {
        this.pinInput = pinInput;
    }

    public boolean isPinInput() {
        return pinInput;
    }

    public void setOnSteplistener(onStepListener listener) {
        stepListener = listener;
    }

    public onStepListener getOnSteplistener() {
        return stepListener;
    }
}
