// Stand-in for com.symbol.emdk.barcode.ScannerConfig (EMDK device SDK): the scanner settings the
// app reads and writes (feedback sound, illumination, enabled decoders).
package com.symbol.emdk.barcode;

public class ScannerConfig {

    public enum IlluminationMode {
        OFF,
        ON
    }

    public final ScanParams scanParams = new ScanParams();
    public final ReaderParams readerParams = new ReaderParams();
    public final DecoderParams decoderParams = new DecoderParams();

    ScannerConfig copy() {
        ScannerConfig c = new ScannerConfig();
        c.scanParams.decodeAudioFeedbackUri = scanParams.decodeAudioFeedbackUri;
        c.readerParams.readerSpecific.imagerSpecific.illuminationMode =
                readerParams.readerSpecific.imagerSpecific.illuminationMode;
        c.decoderParams.code11.enabled = decoderParams.code11.enabled;
        c.decoderParams.code39.enabled = decoderParams.code39.enabled;
        c.decoderParams.code93.enabled = decoderParams.code93.enabled;
        c.decoderParams.code128.enabled = decoderParams.code128.enabled;
        c.decoderParams.msi.enabled = decoderParams.msi.enabled;
        c.decoderParams.i2of5.enabled = decoderParams.i2of5.enabled;
        c.decoderParams.matrix2of5.enabled = decoderParams.matrix2of5.enabled;
        c.decoderParams.ean8.enabled = decoderParams.ean8.enabled;
        c.decoderParams.ean13.enabled = decoderParams.ean13.enabled;
        return c;
    }

    public static class ScanParams {
        /** Sound played on a good decode; empty for none. */
        public String decodeAudioFeedbackUri = "";
    }

    public static class ReaderParams {
        public final ReaderSpecific readerSpecific = new ReaderSpecific();

        public static class ReaderSpecific {
            public final ImagerSpecific imagerSpecific = new ImagerSpecific();

            public static class ImagerSpecific {
                public IlluminationMode illuminationMode = IlluminationMode.ON;
            }
        }
    }

    public static class DecoderParams {
        public final Decoder code11 = new Decoder(false);
        public final Decoder code39 = new Decoder(true);
        public final Decoder code93 = new Decoder(false);
        public final Decoder code128 = new Decoder(true);
        public final Decoder msi = new Decoder(false);
        public final Decoder i2of5 = new Decoder(false);
        public final Decoder matrix2of5 = new Decoder(false);
        public final Decoder ean8 = new Decoder(true);
        public final Decoder ean13 = new Decoder(true);

        public static class Decoder {
            public boolean enabled;

            Decoder(boolean enabled) {
                this.enabled = enabled;
            }
        }
    }
}
