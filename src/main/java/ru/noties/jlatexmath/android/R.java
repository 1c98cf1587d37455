package ru.noties.jlatexmath.android;

public final class R {

    private R() {}

    public static final class attr {

        public static final int jlmv_alignHorizontal = 2130903416;
        public static final int jlmv_alignVertical = 2130903417;
        public static final int jlmv_background = 2130903418;
        public static final int jlmv_latex = 2130903419;
        public static final int jlmv_textColor = 2130903420;
        public static final int jlmv_textSize = 2130903421;

        private attr() {}
    }

    public static final class id {
        public static final int center = 2131230829;
        public static final int end = 2131230893;
        public static final int start = 2131231068;

        private id() {}
    }

    public static final class styleable {
        public static final int[] JLatexMathView = new int[]{
            2130903416,
            2130903417,
            2130903418,
            2130903419,
            2130903420,
            2130903421
        };
        public static final int JLatexMathView_jlmv_alignHorizontal = 0;
        public static final int JLatexMathView_jlmv_alignVertical = 1;
        public static final int JLatexMathView_jlmv_background = 2;
        public static final int JLatexMathView_jlmv_latex = 3;
        public static final int JLatexMathView_jlmv_textColor = 4;
        public static final int JLatexMathView_jlmv_textSize = 5;

        private styleable() {}
    }
}
