/*
 * Lazily supplies JSON serializer descriptors. kind picks which descriptor invoke() returns: 0
 * primitive, 1 null, 2 the literal element of JsonElement, 3 object and 4 array, and any other
 * kind throws. The five static instances cover each kind once, so callers can share them instead
 * of allocating new providers.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import kotlinx.serialization.json.JsonArraySerializer;
import kotlinx.serialization.json.JsonElementSerializer;
import kotlinx.serialization.json.JsonNullSerializer;
import kotlinx.serialization.json.JsonObjectSerializer;
import kotlinx.serialization.json.JsonPrimitiveSerializer;

public final class IndexedProvider extends Lambda<Object> implements Function0<Object> {
    /**
     * Each constant passes its own position as the kind, so fifthInstance, with kind 4, returns
     * the array descriptor.
     */
    public static final IndexedProvider primaryInstance = new IndexedProvider(0);
    public static final IndexedProvider secondInstance = new IndexedProvider(1);
    public static final IndexedProvider thirdInstance = new IndexedProvider(2);
    public static final IndexedProvider fourthInstance = new IndexedProvider(3);
    public static final IndexedProvider fifthInstance = new IndexedProvider(4);
    public final int kind;

    @Override // Function0
    public final Object invoke() {
        // The nested checks fall through to the first matching return. Kind 3 passes the checks
        // for 0, 1 and 2 and then returns the object descriptor.
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    if (kind != 3) {
                        if (kind != 4) {
                            throw null;
                        }
                        JsonArraySerializer instance = JsonArraySerializer.INSTANCE;
                        return instance.getDescriptor();
                    }
                    JsonObjectSerializer instance = JsonObjectSerializer.INSTANCE;
                    return instance.getDescriptor();
                }
                // JsonLiteralSerializer is private to the library: its descriptor is JsonElement's element 2.
                JsonElementSerializer instance = JsonElementSerializer.INSTANCE;
                return instance.getDescriptor().getElementDescriptor(2);
            }
            JsonNullSerializer instance = JsonNullSerializer.INSTANCE;
            return instance.getDescriptor();
        }
        JsonPrimitiveSerializer instance = JsonPrimitiveSerializer.INSTANCE;
        return instance.getDescriptor();
    }

    public IndexedProvider(int kind) {
        // super(0) records an arity of zero, matching the no-argument invoke() of Function0.
        super(0);
        this.kind = kind;
    }
}
