/*
 * Maps the numeric file-type codes 0 to 12 of file messages to a string resource and a color
 * resource used to display each type.
 */
package com.garronix.im.btalk.util;

import com.garronix.im.btalk.R;

public enum  FileMsgTypeEnum {
    /**
     * Code 0 marks an unknown type, but to() returns this constant only when 0 is passed, not as a
     * fallback.
     */
    FILE_MSG_TYPE_UNKNOW(0, R.string.atom_iu_ic_unknown_file, R.color.atom_ui_file_color_unknown),
    FILE_MSG_TYPE_TEXT(1, R.string.atom_ui_ic_text,R.color.atom_ui_file_color_txt),
    FILE_MSG_TYPE_WORD(2, R.string.atom_ui_ic_word, R.color.atom_ui_file_color_word),
    FILE_MSG_TYPE_EXCEL(3, R.string.atom_ui_ic_excel, R.color.atom_ui_file_color_excel),
    FILE_MSG_TYPE_PPT(4, R.string.atom_ui_ic_ppt, R.color.atom_ui_file_color_ppt),
    FILE_MSG_TYPE_PDF(5, R.string.atom_ui_ic_pdf,R.color.atom_ui_file_color_pdf),
    FILE_MSG_TYPE_PAGES(6, R.string.atom_ui_ic_pages, R.color.atom_ui_file_color_pages),
    FIle_MSG_TYPE_NUMBERS(7, R.string.atom_ui_ic_numbers, R.color.atom_ui_file_color_number),
    FILE_MSG_TYPE_KEYNOTE(8, R.string.atom_ui_ic_keynote, R.color.atom_ui_file_color_keynote),

    FILE_MSG_TYPE_AUDIO(9, R.string.atom_ui_ic_audio, R.color.atom_ui_file_color_audio),
    FILE_MSG_TYPE_VIDEO(10, R.string.atom_ui_ic_video, R.color.atom_ui_file_color_video),
    FILE_MSG_TYPE_SKETCH(11, R.string.atom_ui_ic_sketch, R.color.atom_ui_file_color_sketch),
    FILE_MSG_TYPE_ZIP(12, R.string.atom_ui_ic_zip, R.color.atom_ui_file_color_zip);


    private int fileType;
    /**
     * Holds a string resource id, not a drawable id.
     */
    private int fileIcon;
    private int fileColor;

    FileMsgTypeEnum(int fileType, int fileIcon, int fileColor) {
        this.fileType = fileType;
        this.fileIcon = fileIcon;
        this.fileColor = fileColor;
    }

    public int getFileType() {
        return fileType;
    }

    public int getFileIcon() {
        return fileIcon;
    }
    public int getFileColor(){
        return fileColor;
    }
    /**
     * Scans values() linearly and returns the first constant whose code matches. For example,
     * to(5) gives FILE_MSG_TYPE_PDF, while to(13) or to(-1) returns null, so callers must handle
     * null.
     */
    public static FileMsgTypeEnum to(int type) {
        for (FileMsgTypeEnum _type : FileMsgTypeEnum.values()) {
            if (_type.getFileType() == type) {
                return _type;
            }
        }
        return null;
    }
}
