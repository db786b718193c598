package com.velmera.adx.hotfix;

import android.content.Context;

import com.velmera.adx.model.AxNativeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the handlers in order. The chain moves on only when a handler calls its completion
 * runnable, so a handler that never calls it ends the chain.
 */
public final class ClickChainRunner {
    public List<ClickChainHandler> handlers = new ArrayList<>();
    public int index;
    public Context context;
    public AxNativeModel model;

    public void runChain() {
        // An empty or finished chain does nothing. index is never reset, so a second run carries
        // on where the last one stopped.
        if (index >= handlers.size()) return;
        ClickChainHandler handler = handlers.get(index);
        int size = handlers.size();
        AdLogger.log("limoAdx", "[event=clickChain_process][position="+index+"/"+size+"][handler="+handler.getClass().getSimpleName()+"]");
        handler.handle(context, model, () -> {
            int next = index + 1;
            index = next;
            if (handlers.size() > next) {
                runChain();
            }
        });
    }
}
