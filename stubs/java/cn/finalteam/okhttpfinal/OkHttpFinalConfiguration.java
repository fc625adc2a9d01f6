// Stand-in for OkHttpFinal (cn.finalteam.okhttpfinal.OkHttpFinalConfiguration), which no registry serves:
// the settings OkHttpFinal is started with (here only the timeout, default 30 s).
package cn.finalteam.okhttpfinal;

public class OkHttpFinalConfiguration {
    final long timeout;

    private OkHttpFinalConfiguration(Builder builder) {
        this.timeout = builder.timeout;
    }

    public static class Builder {
        private long timeout = 30000;

        public OkHttpFinalConfiguration build() {
            return new OkHttpFinalConfiguration(this);
        }
    }
}
