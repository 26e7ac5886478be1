/*
 * Builds random names in four styles by chaining a capitalized prefix, zero or more middle
 * syllables and a suffix, each drawn from that style's syllable lists. register fills the three
 * TokenLists of every constant; until it has run, generate finds empty lists and returns an empty
 * string. A syllable string may carry markers: a trailing '+' or '-' demands that the next
 * syllable start with a vowel or a consonant, and a leading '-' or '+' forbids the syllable from
 * following a vowel or a consonant. generate reads the list-wide flags of TokenList to return an
 * empty string early when no syllable could meet a demand; otherwise it redraws until a syllable
 * fits.
 */
package server.init;

import common.util.BaseEnum;
import common.util.Random;

import java.util.ArrayList;

public enum Names implements BaseEnum<Names> {
    FANTASY,
    ELVEN,
    GOBLIN,
    ROMAN;

    /**
     * 'y' appears in both strings, so a syllable starting with 'y' counts as both vowel-first and
     * consonant-first, while a character in neither string leaves both flags false.
     */
    private static final String VOWELS = "aeiouyäöü", CONSONANTS = "bcdfghjklmnpqrstvwxyß";

    /**
     * Syllable list that records, as entries are added, whether any entry could meet a given
     * demand; the flags only ever switch on, so entries must go through add(Syllable) to keep them
     * in step.
     */
    private static class TokenList extends ArrayList<Syllable> {

        private boolean hasFirstVowel, hasFirstConsonant, hasConsonants, hasVowels;

        public boolean add(Syllable syl) {
            if (super.add(syl)) {
                this.hasFirstVowel |= syl.vowelFirst;
                this.hasFirstConsonant |= syl.consonantFirst;
                // A syllable has at most one leading marker, so noVowel implies !noConsonant; this
                // flag therefore means some entry may follow a consonant-final syllable, and
                // hasVowels means some entry may follow a vowel-final one.
                this.hasConsonants |= syl.noVowel || !syl.noConsonant;
                this.hasVowels |= syl.noConsonant || !syl.noVowel;
                return true;
            } else
                return false;
        }


    }

    /**
     * Letter class used both for what the next syllable must start with, where NONE means no
     * demand, and for how the previous syllable ended.
     */
    private enum CharType implements BaseEnum<CharType> {
        NONE, VOWEL, CONSONANT
    }

    private static class Syllable {
        private final String text;

        private final boolean reqVowel, reqConsonant, noVowel, noConsonant, vowelFirst, consonantFirst, vowelLast, consonantLast;

        /**
         * Strips one marker from each end and maps them: a trailing '+' sets reqVowel, a trailing
         * '-' sets reqConsonant, a leading '-' sets noVowel and a leading '+' sets noConsonant.
         * Example: '+ga-' becomes text 'ga', which must not follow a consonant and wants a
         * consonant next. The text left after stripping must be non-empty, because the other
         * constructor reads its first character.
         */
        private Syllable(String text, boolean captitalize) {
            this(text.substring(text.startsWith("+") || text.startsWith("-") ? 1 : 0, text.length() - (text.endsWith("+") || text.endsWith("-") ? 1 : 0)),
                    captitalize, text.endsWith("+"), text.endsWith("-"), text.startsWith("-"), text.startsWith("+"));
        }

        private Syllable(String text, boolean captitalize, boolean reqVowel, boolean reqConsonant, boolean noVowel, boolean noConsonant) {
            // Prefixes get an upper-case first letter with the rest kept as given, while other
            // syllables are lower-cased whole; the checks below use a lower-cased copy so that a
            // capital first letter still matches VOWELS or CONSONANTS.
            this.text = captitalize ? text.substring(0, 1).toUpperCase().concat(text.substring(1)) : text.toLowerCase();
            text = text.toLowerCase();

            this.reqVowel = reqVowel;
            this.reqConsonant = reqConsonant;
            this.noVowel = noVowel;
            this.noConsonant = noConsonant;
            this.vowelFirst = VOWELS.indexOf(text.charAt(0)) != -1;
            this.consonantFirst = CONSONANTS.indexOf(text.charAt(0)) != -1;
            this.vowelLast = VOWELS.indexOf(text.charAt(text.length() - 1)) != -1;
            this.consonantLast = CONSONANTS.indexOf(text.charAt(text.length() - 1)) != -1;
        }
    }

    /**
     * Per-constant lists for the first, inner and last syllables; enum constants are singletons,
     * so register fills these lists in place.
     */
    private final TokenList pre = new TokenList(), mid = new TokenList(), sur = new TokenList();

    /**
     * Prefix syllables are created capitalized because they open the name.
     */
    private static void pre(Names type, String... syls) {
        TokenList list = type.pre;
        for (String syl : syls) list.add(new Syllable(syl, true));
    }

    private static void mid(Names type, String... syls) {
        TokenList list = type.mid;
        for (String syl : syls) list.add(new Syllable(syl, false));
    }

    private static void sur(Names type, String... syls) {
        TokenList list = type.sur;
        for (String syl : syls) list.add(new Syllable(syl, false));
    }

    /**
     * Fills every style's lists; each call appends again, and repeated entries such as 'ael' stay
     * as separate list elements.
     */
    public static void register() {
        pre(FANTASY,
                "a-", "ab", "ac", "ad", "af", "ak", "am", "an", "ap", "ar", "as", "at", "aw", "az",
                "ael", "ael", "ao", "aer", "ash", "arsh+", "ath",
                "arg+", "arv+", "art+", "arn+", "ag", "ang+", "anthr+",
                "ba-", "be-", "bi", "bo-", "bu-",
                "beo-", "bra-", "bre-", "bei", "bro-", "bru", "breo-", "brao-",
                "da-", "de-", "di", "do-", "du-",
                "dae-", "dai", "dao-", "dra-", "dre-", "dri", "dro-", "dash", "desh", "dosh",
                "darr+", "dar", "derr+", "der", "dorr+", "dor", "durr+", "dur",
                "dran", "dren", "dron", "drun", "drav", "drev", "drov", "dov", "duv", "darv+", "dorv+", "durv+",
                "eo-", "ei-", "ed",
                "ga-", "go-", "gu-", "gra-", "gro-", "gru-", "garl", "gorl", "ha-", "he-", "hi-", "ho-", "hu-",
                "han", "hun", "hon", "idr+", "igr+", "irn+", "ign+", "in", "ins", "intr+",
                "ka-", "ke-", "ki", "ko-", "ku-", "kov", "korv+", "kran", "kren", "kron", "krun",
                "karn", "kern", "korn", "kurn", "lod+", "lodd+", "la-", "lad+", "ladd+",
                "lor", "lorn+", "llor", "llorn+", "llorv+", "orv+", "orn+", "orgl+",
                "pa-", "pu-", "po-", "ra-", "re-", "ru-", "rab+", "rak", "rob+", "rok", "rub+", "ruk",
                "stra-", "stre-", "sto-", "sar", "sor", "ser", "tu-", "tuk", "tuv+", "un", "unn+", "und", "ud", "uk",
                "va", "vaa-", "ve-", "vo-", "vu-", "val", "vel", "vol", "vul", "vraal", "vral", "vrul", "vratt+",
                "vrott+", "vrod+", "vrok+", "vork+", "vort+", "za-",
                "zaa-", "zar", "zon", "zoll+"
        );

        mid(FANTASY,
                "-ab", "-ac", "-ad", "-af", "-ak", "-am", "-an", "-ap", "-ar", "-as", "-at", "-aw", "-az", "-ael",
                "-ael", "-ao", "-aer", "ba", "be", "bi", "bo", "bu",
                "beo", "bra", "bre", "bei", "bro", "bru", "breo", "brao",
                "da", "de", "di", "do", "du",
                "dae", "dai", "dao", "dra", "dre", "dri", "dro", "dash", "desh", "dosh",
                "darr", "dar", "derr", "der", "dorr", "dor", "durr", "dur",
                "dran", "dren", "dron", "drun", "drav", "drev", "drov", "dov", "duv", "darv", "dorv", "durv",
                "-eo-", "-ei", "-ed",
                "+ga-", "+go-", "+gu-", "+gra", "+gro", "+gru-", "+garl", "+gorl", "+ha-", "+he-", "+hi", "+ho-",
                "+hu-", "+han", "+hun", "+hon", "-idr+", "-igr+", "-irn+", "-ign+", "in", "ins", "-intr",
                "+ka-", "+ke-", "+ki", "+ko-", "+ku-", "+kov+", "+korv+", "+kran+", "+kren+", "+kron+", "+krun+", "+karn+",
                "+kern+", "+korn+", "+kurn+", "+lod", "+lodd", "+la-", "+lad", "+ladd+", "+lor", "+lorn+", "-orv+",
                "-orn+", "-orgl+", "+pa-", "+pu-", "+po-", "+ra-", "+re-", "+ru-", "+rab-", "+rak-", "+rob-", "+rok",
                "+rub-", "+ruk", "+stra-", "+stre-", "+sto-", "+sar", "+sor", "+serr-", "+tu-", "+tuk", "+tuv-",
                "-un", "-unn+", "-und+", "-ud+", "-uk", "+va-", "+vaa-", "+ve-", "+vo-", "+vu-", "+val", "+vel", "+vol",
                "+vul", "+vral+", "+vrul+");

        sur(FANTASY,
                "-al", "-ol", "-ul", "-ath", "-oth", "-an", "-un", "-en", "-iel", "-iol", "-iul", "-at", "-ut", "+ll",
                "+d", "+st", "+ss", "s");

        pre(ELVEN,
                "ael", "aer", "af", "ah", "am", "ama", "an", "ang+", "ansr+",
                "cael", "dae-", "dho", "eir", "fi", "fir", "la", "seh", "sel", "ev", "fis", "hu", "ha",
                "gar", "gil", "ka", "kan", "ya",
                "za", "zy", "mara", "mai-", "lue-", "ny", "she", "sum", "syl");

        mid(ELVEN,
                "-ae-", "-ael", "dar", "deth+", "+dre", "+drim", "dul", "-ean", "el", "emar",
                "hal", "-iat", "mah", "ten", "+que-", "ria", "rail", "ther", "thus", "thi", "san");

        sur(ELVEN,
                "-ael", "dar", "deth", "dre", "drim", "dul", "-ean", "el", "emar", "nes", "nin", "oth", "hal", "iat",
                "mah", "ten", "ther", "thus", "thi", "ran", "ath", "ess", "san", "yth", "las", "lian", "evar");

        pre(GOBLIN,
                "waa-", "boo-", "gar", "bar", "dar", "jar", "var", "kra", "gra", "dra", "zra", "gob", "dob", "rob",
                "fob", "zob", "rag", "nag", "dag");

        mid(GOBLIN,
                "bra", "ga", "da", "do", "go", "ze", "sha", "naz", "zub", "zu", "na", "gor", "boo-");

        sur(GOBLIN,
                "byr", "gyr", "dyr", "vyr", "zyr", "-yr", "zog", "rog", "gog", "-og", "gul", "dul", "bul", "rul", "-ul",
                "+rgh");

        pre(ROMAN,
                "a", "al", "au-", "an", "ba", "be", "bi", "br+", "da", "di", "do", "du", "e", "eu-", "fa");
        mid(ROMAN,
                "bi", "be", "bo", "bu", "nul+", "gu", "da", "-au-", "fri", "gus");
        sur(ROMAN,
                "tus", "lus", "lius", "nus", "es", "-ius", "cus", "tor", "cio", "tin");
    }

    /**
     * Builds a name of syls syllables: one prefix, syls-2 middle syllables and one suffix, or the
     * prefix alone when syls is 1. Example for FANTASY with 3: prefix 'a-' gives 'A' and demands a
     * consonant, so mid 'ba' fits but '-ab' is redrawn; 'ba' ends in a vowel, so suffix '-al' is
     * redrawn while '+ll' fits, giving 'Aball'.
     */
    public String generate(Random rand, int syls) {
        // The mid list matters only from three syllables and the suffix list from two; && binds
        // tighter than ||, so each count test pairs with its own list.
        if (syls > 2 && this.mid.isEmpty() || this.pre.isEmpty() || syls > 1 && this.sur.isEmpty() || syls < 1)
            return "";

        CharType expecting = CharType.NONE;

        Syllable syl = rand.pick(this.pre);
        // Any final letter not in VOWELS counts as a consonant here.
        CharType last = syl.vowelLast ? CharType.VOWEL : CharType.CONSONANT;

        // The prefix's demand is checked against whichever list supplies the next syllable: mid
        // for three or more syllables, the suffix list otherwise.
        if (syls > 2) {
            if (syl.reqVowel) {
                expecting = CharType.VOWEL;
                if (!this.mid.hasFirstVowel)
                    return "";
            }
            if (syl.reqConsonant) {
                expecting = CharType.CONSONANT;
                if (!this.mid.hasFirstConsonant)
                    return "";
            }

        } else {
            if (syl.reqVowel) {
                expecting = CharType.VOWEL;
                if (!this.sur.hasFirstVowel)
                    return "";
            }
            if (syl.reqConsonant) {
                expecting = CharType.CONSONANT;
                if (!this.sur.hasFirstConsonant)
                    return "";
            }
        }

        // Also returns empty when no middle syllable may follow the prefix's final letter; this
        // test reads the mid list whatever syls is.
        if (syl.vowelLast && !this.mid.hasVowels)
            return "";
        if (syl.consonantLast && !this.mid.hasConsonants)
            return "";

        StringBuilder name = new StringBuilder(syl.text);

        // Runs syls-2 times; at i == syls-3 the current syllable is the last middle one and the
        // suffix comes next, while earlier ones are followed by another middle syllable. For syls
        // 4, i 0 checks mid and i 1 checks sur.
        for (int i = 0; i < syls - 2; i++) {
            // Redraws until the syllable meets the previous demand and may follow the previous
            // letter type; the earlier flag checks only show that some entry meets each condition
            // separately.
            do {
                syl = rand.pick(this.mid);
            } while (
                    // requested char not allowed
                    (expecting == CharType.VOWEL && !syl.vowelFirst)
                            || (expecting == CharType.CONSONANT && !syl.consonantFirst)
                            // syllable not allowed after the previous char type
                            || (last == CharType.VOWEL && syl.noVowel)
                            || (last == CharType.CONSONANT && syl.noConsonant));
            // Reset so that a demand made by the previous syllable does not carry over to the one
            // after this.
            expecting = CharType.NONE;

            if (syl.reqVowel) {
                expecting = CharType.VOWEL;

                if (i < syls - 3 && !this.mid.hasFirstVowel)
                    return "";
                else if (i == syls - 3 && !this.sur.hasFirstVowel)
                    return "";
            }
            if (syl.reqConsonant) {
                expecting = CharType.CONSONANT;

                if (i < syls - 3 && !this.mid.hasFirstConsonant)
                    return "";
                else if (i == syls - 3 && !this.sur.hasFirstConsonant)
                    return "";
            }

            // With more than three syllables, checks that the mid list has something that can
            // follow this syllable's ending; this also runs on the last middle syllable.
            if (syl.vowelLast && !this.mid.hasVowels && syls > 3)
                return "";
            if (syl.consonantLast && !this.mid.hasConsonants && syls > 3)
                return "";
            // The last middle syllable must also be followable by some suffix.
            if (i == syls - 3) {
                if (syl.vowelLast && !this.sur.hasVowels)
                    return "";
                if (syl.consonantLast && !this.sur.hasConsonants)
                    return "";
            }
            last = syl.vowelLast ? CharType.VOWEL : CharType.CONSONANT;
            name.append(syl.text);
        }

        // Runs only when syls > 1; the suffix passes the same filter as the middle syllables,
        // using the demand and ending left by the syllable before it.
        if (syls > 1) {
            do {
                syl = rand.pick(this.sur);
            } while (
                    // requested char not allowed
                    (expecting == CharType.VOWEL && !syl.vowelFirst)
                            || (expecting == CharType.CONSONANT && !syl.consonantFirst)
                            // syllable not allowed after the previous char type
                            || (last == CharType.VOWEL && syl.noVowel)
                            || (last == CharType.CONSONANT && syl.noConsonant));
            name.append(syl.text);
        }
        return name.toString();
    }
}
