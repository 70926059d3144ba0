/*
 * Declares a Glide TransitionOptions type bound to itself and the TranscodeType parameter.
 */
package app.request;

import com.bumptech.glide.TransitionOptions;

public final class TypedRequestBuilder<TranscodeType>
    extends TransitionOptions<TypedRequestBuilder<TranscodeType>, TranscodeType> {}
