import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class PageLoader implements Runnable {

    private final String path;
    private final ReaderCanvas canvas;

    PageLoader(ReaderCanvas canvas, String path) {
        this.canvas = canvas;
        this.path = path;
    }

    public final void run() {
        try {
            InputStream is;
            if ((this.path).toLowerCase().startsWith("http://")) {
                // Each '^' becomes '-', the same mapping the canvas applies to link addresses.
                HttpConnection conn = (HttpConnection) Connector.open((this.path).replace('^', '-'));
                int response = conn.getResponseCode();
                // Any status other than 200 throws, so the catch below skips loading.
                if (response != HttpConnection.HTTP_OK) {
                    throw new IOException("HTTP " + response);
                }
                is = conn.openInputStream();
                CharSource.sourceKind = 0;
            } else {
                is = Main.instance.getClass().getResourceAsStream(this.path);
                CharSource.sourceKind = 7;
            }
            ReaderCanvas.startLoad(this.canvas, is, null, false);
        } catch (Exception ex) {
            System.out.println("Exception with message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
