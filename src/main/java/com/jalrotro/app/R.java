package com.jalrotro.app;

public final class R {

    private R() { }

    /** Propiedades de las imagenes */
    public static final class drawable {
        /** Propiedad del Icono */
        public static int ic_launcher = 0x7f040006;

        private drawable() { }
    }

    public static final class style {
        public static int Theme_Jalrotro = 0x7f090008;

        private style() { }
    }
}
