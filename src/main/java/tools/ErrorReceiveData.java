/*
 * Pairs a received byte array, stored by reference, with an index that stays 0 until setErrorIndex
 * is called.
 */
package tools;

public class ErrorReceiveData {

    private byte[] mErrorData;//异常数据

    private int mErrorIndex;

    public ErrorReceiveData (byte[] errorData) {

        this.mErrorData = errorData;

    }

    public byte[] getErrorData() {

        return mErrorData;

    }

    public void setErrorIndex(int index) {

        mErrorIndex = index;

    }

    public int getErrorIndex() {

        return mErrorIndex;

    }

}
