package kd.bos.kdtx.common.config;

public class DtxConfig {
    /**
     * MQ mode runs when the transaction asked for it.
     */
    public static boolean canRunMqMode(boolean runMqModel) {
        return runMqModel;
    }
}
