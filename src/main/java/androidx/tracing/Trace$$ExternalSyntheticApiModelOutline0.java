/*
 * Static helpers that each wrap exactly one platform constructor or instance call, so callers
 * reach these APIs through overloads of m that differ only by parameter list and return type.
 */
package androidx.tracing;

import android.app.slice.Slice;
import android.content.Context;
import android.content.res.TypedArray;
import android.service.credentials.Action;
import android.util.AttributeSet;
import android.webkit.TracingConfig;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

import androidx.recyclerview.widget.RecyclerView;

/* Outlined calls to platform APIs that are not present on every API level. */
public final class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Returns a new builder on each call, so no configuration is shared between callers.
     */
    public static TracingConfig.Builder m() {
        return new TracingConfig.Builder();
    }

    public static Action m(Slice slc) {
        return new Action(slc);
    }

    /**
     * Forwards all six arguments unchanged and does not recycle the typed array.
     */
    public static void m(RecyclerView recyclerView, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        recyclerView.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    public static WebMessage m(String data, WebMessagePort[] ports) {
        return new WebMessage(data, ports);
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void doNothing() {
    }
}
