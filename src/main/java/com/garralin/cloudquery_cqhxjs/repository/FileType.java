/*
 * Maps the integer file-type codes stored on repository entries to file extensions that include
 * the leading dot.
 */
package com.garralin.cloudquery_cqhxjs.repository;

public class FileType
{

    public final static int FILE_PDF = 1;
    public final static int FILE_WORD = 2;
    public final static int FILE_EXCEL = 3;
    public final static int FILE_PPT = 4;
    public final static int FILE_TXT = 5;

    /**
     * A switch on the code picks the extension, for example 3 gives ".xls"; any code outside 1 to
     * 5, such as 9, hits the default branch and keeps the initial ".txt".
     */
    public static String getFileExtensionToType(int mType)
    {
        String fileExtensionType = ".txt";
        switch (mType)
        {
            case FILE_PDF:
                fileExtensionType = ".pdf";
                break;
            case FILE_WORD:
                fileExtensionType=".docx";
                break;
            case FILE_EXCEL:
                fileExtensionType=".xls";
                break;
            case FILE_PPT:
                fileExtensionType=".ppt";
                break;
            case FILE_TXT:
                fileExtensionType=".txt";
                break;
            default:
                break;
        }
        return fileExtensionType;
    }

}
