package me.dm7.barcodescanner.zxing;

public final class R {

    public static final class integer {

        /**
         * 边框线的长度
         */
        public static final int viewfinder_border_length = 2131296256;
        /**
         * 边框线宽度
         */
        public static final int viewfinder_border_width = 2131296257;

    }

    public static final class color {

        /**
         * 边框线颜色
         */
        public static final int viewfinder_border = 2131558495;
        /**
         * 扫描线颜色
         */
        public static final int viewfinder_laser = 2131558496;
        /**
         * 框外的遮罩颜色
         */
        public static final int viewfinder_mask = 2131558497;

    }

    public static final class id {
        public static final int camera_preview = 2131624157;
        public static final int view_finder_view = 2131624158;
    }

    public static final class layout {

        public static final int merge_camera_preview_view_finder = 2130968633;

    }

}
