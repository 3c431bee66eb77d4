/*
 * Receives the text of the result element and, inside the constructor, runs a second, separate
 * Simple XML read over that text to build a KakapoDocument. The nested branding data is therefore
 * ready as soon as the outer reply is deserialized.
 */
package com.ralmerix.unity.mobile.android.data.model.reducedbranding;

import com.ralmerix.unity.mobile.android.utils.AppLogger;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.core.Persister;

@Root(name = "GetReducedBrandStringForUserResult", strict = false)
public class GetReducedBrandStringForUserResult {

    @Text
    String text;

    public KakapoDocument getKakapoDocument() {
        return kakapoDocument;
    }

    public void setKakapoDocument(KakapoDocument kakapoDocument) {
        this.kakapoDocument = kakapoDocument;
    }

    public KakapoDocument kakapoDocument;
    private static final String TAG = GetReducedBrandStringForUserResult.class.getSimpleName();

    // The result element carries an embedded XML document as text, parsed here into KakapoDocument
    public GetReducedBrandStringForUserResult(@Text String text) {
        Serializer serializer = new Persister();

        try {
            // A fresh Persister reads the whole text as its own document; kakapoDocument is filled
            // only here, since it carries no XML annotation.
            kakapoDocument = serializer.read(KakapoDocument.class, text);
        } catch (Exception e) {
            // Any parse failure is logged and swallowed, leaving kakapoDocument null, so callers
            // must check it before use.
            AppLogger.d(TAG, "Exception in getting reduced branding: " + e);
        }
    }

    @Override
    public String toString() {
        return "GetReducedBrandStringForUserResult{" +
                "text='" + text + '\'' +
                ", kakapoDocument=" + kakapoDocument +
                '}';
    }


}
