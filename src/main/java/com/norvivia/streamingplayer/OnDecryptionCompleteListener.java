/*
 * A single callback fired when decryption progress reaches 100 percent.
 */
package com.norvivia.streamingplayer;

public interface OnDecryptionCompleteListener {
    public void onDecryptionComplete();

}
