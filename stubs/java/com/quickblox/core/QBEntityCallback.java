// Stand-in for QuickBlox's QBEntityCallback (QuickBlox SDK, not served): the answer to a request,
// delivered on the main thread.
package com.quickblox.core;

import android.os.Bundle;

import java.util.List;

public interface QBEntityCallback<T> {

    void onSuccess(T result, Bundle params);

    void onSuccess();

    void onError(List<String> errors);
}
