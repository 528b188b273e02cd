/*
 * Holds a fixed table of language codes paired with English names and looks entries up by code.
 * getIdiomas builds the table, a static copy is made once when the class loads, and
 * buscarIdiomaSegunCodigo scans that copy in insertion order. equals and hashCode compare both
 * code and name, so two entries sharing a code but with different names stay distinct, and
 * toString formats an entry for display.
 */
package ml.danielcordero.dicty.motor.dc;

import java.util.ArrayList;
import java.util.Locale;

public class IdiomaDC {

    /**
     * Fallback code for callers; it matches the first table entry, so a lookup for it always
     * succeeds.
     */
    public static final String DEFECTO_IDIOMA_SI_LOCALE_NO_DISPONIBLE = "en";
    private String id;
    private String name;

    /**
     * Filled once at class load and used only by buscarIdiomaSegunCodigo; later calls to
     * getIdiomas build separate lists that do not affect lookups.
     */
    private static ArrayList<IdiomaDC> listaIdiomasConNombre = IdiomaDC.getIdiomas();

    /**
     * Returns a freshly built list on each call, so callers may modify it without changing the
     * lookup table. Several codes appear more than once with alternative names (ca, es, ht, lb,
     * my, nl, pa, ps, ro, si); list order decides which one a lookup by code returns.
     */
    public static ArrayList<IdiomaDC> getIdiomas() {
        ArrayList<IdiomaDC> lis = new ArrayList<>();
        lis.add(new IdiomaDC("en", "english"));
        lis.add(new IdiomaDC("es", "spanish"));
        lis.add(new IdiomaDC("af", "afrikaans"));
        lis.add(new IdiomaDC("am", "amharic"));
        lis.add(new IdiomaDC("ar", "arabic"));
        lis.add(new IdiomaDC("as", "assamese"));
        lis.add(new IdiomaDC("az", "azerbaijani"));
        lis.add(new IdiomaDC("ba", "bashkir"));
        lis.add(new IdiomaDC("be", "belarusian"));
        lis.add(new IdiomaDC("bg", "bulgarian"));
        lis.add(new IdiomaDC("bn", "bengali"));
        lis.add(new IdiomaDC("bo", "tibetan"));
        lis.add(new IdiomaDC("br", "breton"));
        lis.add(new IdiomaDC("bs", "bosnian"));
        lis.add(new IdiomaDC("ca", "catalan"));
        // Same code as the previous entry, so looking up "ca" returns catalan and never reaches
        // this one.
        lis.add(new IdiomaDC("ca", "valencian"));
        lis.add(new IdiomaDC("cs", "czech"));
        lis.add(new IdiomaDC("cy", "welsh"));
        lis.add(new IdiomaDC("da", "danish"));
        lis.add(new IdiomaDC("de", "german"));
        lis.add(new IdiomaDC("el", "greek"));
        // Only reachable by scanning the list; a lookup of "es" stops at spanish, second in the
        // list.
        lis.add(new IdiomaDC("es", "castilian"));
        lis.add(new IdiomaDC("et", "estonian"));
        lis.add(new IdiomaDC("eu", "basque"));
        lis.add(new IdiomaDC("fa", "persian"));
        lis.add(new IdiomaDC("fi", "finnish"));
        lis.add(new IdiomaDC("fo", "faroese"));
        lis.add(new IdiomaDC("fr", "french"));
        lis.add(new IdiomaDC("gl", "galician"));
        lis.add(new IdiomaDC("gu", "gujarati"));
        lis.add(new IdiomaDC("ha", "hausa"));
        lis.add(new IdiomaDC("haw", "hawaiian"));
        lis.add(new IdiomaDC("he", "hebrew"));
        lis.add(new IdiomaDC("hi", "hindi"));
        lis.add(new IdiomaDC("hr", "croatian"));
        lis.add(new IdiomaDC("ht", "haitian creole"));
        lis.add(new IdiomaDC("ht", "haitian"));
        lis.add(new IdiomaDC("hu", "hungarian"));
        lis.add(new IdiomaDC("hy", "armenian"));
        lis.add(new IdiomaDC("id", "indonesian"));
        lis.add(new IdiomaDC("is", "icelandic"));
        lis.add(new IdiomaDC("it", "italian"));
        lis.add(new IdiomaDC("ja", "japanese"));
        lis.add(new IdiomaDC("jw", "javanese"));
        lis.add(new IdiomaDC("ka", "georgian"));
        lis.add(new IdiomaDC("kk", "kazakh"));
        lis.add(new IdiomaDC("km", "khmer"));
        lis.add(new IdiomaDC("kn", "kannada"));
        lis.add(new IdiomaDC("ko", "korean"));
        lis.add(new IdiomaDC("la", "latin"));
        lis.add(new IdiomaDC("lb", "letzeburgesch"));
        lis.add(new IdiomaDC("lb", "luxembourgish"));
        lis.add(new IdiomaDC("ln", "lingala"));
        lis.add(new IdiomaDC("lo", "lao"));
        lis.add(new IdiomaDC("lt", "lithuanian"));
        lis.add(new IdiomaDC("lv", "latvian"));
        lis.add(new IdiomaDC("mg", "malagasy"));
        lis.add(new IdiomaDC("mi", "maori"));
        lis.add(new IdiomaDC("mk", "macedonian"));
        lis.add(new IdiomaDC("ml", "malayalam"));
        lis.add(new IdiomaDC("mn", "mongolian"));
        lis.add(new IdiomaDC("mr", "marathi"));
        lis.add(new IdiomaDC("ms", "malay"));
        lis.add(new IdiomaDC("mt", "maltese"));
        lis.add(new IdiomaDC("my", "burmese"));
        lis.add(new IdiomaDC("my", "myanmar"));
        lis.add(new IdiomaDC("ne", "nepali"));
        lis.add(new IdiomaDC("nl", "dutch"));
        lis.add(new IdiomaDC("nl", "flemish"));
        lis.add(new IdiomaDC("nn", "nynorsk"));
        lis.add(new IdiomaDC("no", "norwegian"));
        lis.add(new IdiomaDC("oc", "occitan"));
        lis.add(new IdiomaDC("pa", "panjabi"));
        lis.add(new IdiomaDC("pa", "punjabi"));
        lis.add(new IdiomaDC("pl", "polish"));
        lis.add(new IdiomaDC("ps", "pashto"));
        lis.add(new IdiomaDC("ps", "pushto"));
        lis.add(new IdiomaDC("pt", "portuguese"));
        // First of three "ro" entries, so code lookups for "ro" return moldavian.
        lis.add(new IdiomaDC("ro", "moldavian"));
        lis.add(new IdiomaDC("ro", "moldovan"));
        lis.add(new IdiomaDC("ro", "romanian"));
        lis.add(new IdiomaDC("ru", "russian"));
        lis.add(new IdiomaDC("sa", "sanskrit"));
        lis.add(new IdiomaDC("sd", "sindhi"));
        lis.add(new IdiomaDC("si", "sinhala"));
        lis.add(new IdiomaDC("si", "sinhalese"));
        lis.add(new IdiomaDC("sk", "slovak"));
        lis.add(new IdiomaDC("sl", "slovenian"));
        lis.add(new IdiomaDC("sn", "shona"));
        lis.add(new IdiomaDC("so", "somali"));
        lis.add(new IdiomaDC("sq", "albanian"));
        lis.add(new IdiomaDC("sr", "serbian"));
        lis.add(new IdiomaDC("su", "sundanese"));
        lis.add(new IdiomaDC("sv", "swedish"));
        lis.add(new IdiomaDC("sw", "swahili"));
        lis.add(new IdiomaDC("ta", "tamil"));
        lis.add(new IdiomaDC("te", "telugu"));
        lis.add(new IdiomaDC("tg", "tajik"));
        lis.add(new IdiomaDC("th", "thai"));
        lis.add(new IdiomaDC("tk", "turkmen"));
        lis.add(new IdiomaDC("tl", "tagalog"));
        lis.add(new IdiomaDC("tr", "turkish"));
        lis.add(new IdiomaDC("tt", "tatar"));
        lis.add(new IdiomaDC("uk", "ukrainian"));
        lis.add(new IdiomaDC("ur", "urdu"));
        lis.add(new IdiomaDC("uz", "uzbek"));
        lis.add(new IdiomaDC("vi", "vietnamese"));
        lis.add(new IdiomaDC("yi", "yiddish"));
        lis.add(new IdiomaDC("yo", "yoruba"));
        lis.add(new IdiomaDC("zh", "chinese"));
        return lis;
    }

    /**
     * Neither argument is checked; hashCode and toString dereference both, so null values throw
     * there, and an empty name fails in toString.
     */
    public IdiomaDC(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IdiomaDC) {
            IdiomaDC c = (IdiomaDC) obj;
            // A different class or null falls through to false; the other object's name must be
            // non-null or this throws.
            if (c.getName().equals(this.name) && c.getId().equals(this.id)) return true;
        }
        return false;
    }

    /**
     * Built from the same two fields as equals(), so equal entries share a hash bucket.
     */
    @Override
    public int hashCode() {
        return 31 * id.hashCode() + name.hashCode();
    }

    /**
     * Exact, case-sensitive match on the code, returning the first entry in list order; "ES" or an
     * unknown code gives null, and so does a null argument, since String.equals(null) is false.
     */
    public static IdiomaDC buscarIdiomaSegunCodigo(String codigoLocale) {
        for (IdiomaDC idi : listaIdiomasConNombre) {
            if (idi.getId().equals(codigoLocale)) return idi;
        }
        return null;
    }

    @Override
    public String toString() {
        // Código en mayúsculas, seguido del nombre con su primera letra en mayúscula
        Character primeraLetra = this.name.toCharArray()[0];
        String laMayuscula = primeraLetra.toString().toUpperCase(Locale.getDefault());
        // E.g. ("ht", "haitian creole") becomes "HT - Haitian creole"; only the name's first
        // letter changes, and both case changes follow the device's default locale.
        return id.toUpperCase(Locale.getDefault()) + " - " +
                laMayuscula + name.substring(1);
    }
}
