// Stand-in for okhttputils 1.x's GetRequest (not served).
package com.lzy.okhttputils.request;

public class GetRequest extends BaseRequest {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public GetRequest headers(String key, String value) {
        super.headers(key, value);
        return this;
    }
}
