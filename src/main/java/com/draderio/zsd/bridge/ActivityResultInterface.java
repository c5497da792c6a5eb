/*
 * Passes activity results from MoxieSDKActivityEventListener on to its owner.
 */
package com.draderio.zsd.bridge;

import android.content.Intent;

/**
 * Description:上下文传递接口
 * <p>
 */
interface ActivityResultInterface {
    void deliverActivityResult(int requestCode, int resultCode, Intent data);
}
