/*
 * Reads a whole text file into one string using the platform default charset. Lines are joined
 * with '\n', so CRLF endings become '\n' and a final newline is dropped. It returns "" for a
 * missing path, a directory, an unreadable file or any I/O error, so callers cannot tell an empty
 * file from a failure.
 */
package com.obmemex.bizproductivitytool.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextFileReader
{
    public static String readFile(String filePath)
    {
        Logger.logInfoWithTag("DropboxAPI", "ReadFileUtil, readFile start");

        String contentBuffer = "";

        try
        {
            File file = new File(filePath);

            // A directory or a missing path is only logged. An existing file that cannot be read
            // falls through both branches and also gives "".
            if (file.isDirectory() || !file.exists())
            {
                Logger.logDebugWithTag("DropboxAPI", "The file doest't exsist. filePath = " + filePath);
            }
            else if (file.exists() && file.canRead())
            {
                InputStream inputStream = new FileInputStream(file);
                if (inputStream != null)
                {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    String receiveString = "";
                    String lineSeparator = "";

                    while ((receiveString = bufferedReader.readLine()) != null)
                    {
                        // The separator stays empty before the first line only; for example, the
                        // lines "a" and "b" give "a\nb".
                        contentBuffer += lineSeparator + receiveString;
                        lineSeparator = "\n";
                    }

                    bufferedReader.close();
                    inputStreamReader.close();
                }
                inputStream.close();
            }
        }
        catch (FileNotFoundException e)
        {
            // This can still occur when the file disappears or access is refused between the
            // checks above and the open; the result is "".
            Logger.logWarningWithTag("DropboxAPI", "File does't exists");
        }
        catch (IOException e)
        {
            Logger.logWarningWithTag("DropboxAPI", e.getMessage());
        }

        return contentBuffer;
    }
}
