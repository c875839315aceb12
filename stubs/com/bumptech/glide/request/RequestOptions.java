/* Stand-in for Glide's RequestOptions (Glide is not served whole here): the centre crop that the launcher asks for. */
package com.bumptech.glide.request;

public class RequestOptions {
    /**
     * Holds no transformation, unlike Glide's, which carries a CenterCrop.
     */
    public static RequestOptions centerCropTransform() {
        return new RequestOptions();
    }
}
