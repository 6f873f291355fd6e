package app.appnext.ads;

import java.util.concurrent.TimeUnit;

/**
 * The timeouts of the config requests, in milliseconds.
 */
public class HttpClient {

    long readTimeout;
    long writeTimeout;
    long connectTimeout;

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private final HttpClient client = new HttpClient();

        Builder(HttpClient from) {
            client.readTimeout = from.readTimeout;
            client.writeTimeout = from.writeTimeout;
            client.connectTimeout = from.connectTimeout;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            client.readTimeout = unit.toMillis(timeout);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            client.writeTimeout = unit.toMillis(timeout);
            return this;
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            client.connectTimeout = unit.toMillis(timeout);
            return this;
        }

        public HttpClient build() {
            return client;
        }
    }
}
