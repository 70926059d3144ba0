package app.request;

/**
 * Passes itself as the first type argument, forwarding TranscodeType unchanged.
 */
public final class TypedRequestBuilder<TranscodeType>
    extends BaseRequestBuilder<TypedRequestBuilder<TranscodeType>, TranscodeType> {}
