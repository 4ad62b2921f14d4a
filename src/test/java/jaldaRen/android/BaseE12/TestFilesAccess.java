package jaldaRen.android.BaseE12;

import java.io.File;
import java.io.IOException;

/** TestFiles for the watch's tests, which live in another package. */
public final class TestFilesAccess {

    private TestFilesAccess() {
    }

    public static File zip(File file, String... namesAndPages) throws IOException {
        return TestFiles.zip(file, namesAndPages);
    }
}
