/*
 * Carries the URL, method and post data of a request about to be sent, and lets a handler change
 * the URL through the parent's setter and replace the post data.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.internal.PostDataUtils;

public final class BeforeURLRequestParams extends RequestParams {

    private PostData postData;

    public BeforeURLRequestParams(String url, String method, PostData postData) {
        super(url, method);
        this.postData = postData;
    }

    @Override
    public final void setURL(String url) {
        super.setURL(url);
    }

    public final PostData getPostData() {
        // Returns null when no post data is held; otherwise returns what
        // PostDataUtils.copyPostData produces rather than the field itself.
        return postData != null ? PostDataUtils.copyPostData(postData) : null;
    }

    public final void setPostData(PostData postData) {
        this.postData = postData;
    }
}
