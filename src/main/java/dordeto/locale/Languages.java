/*
 * Builds, once at class initialisation, a fixed read-only table of Language entries and offers
 * three static lookups over it. The static block fills a local list in a chosen order and
 * publishes it as an unmodifiable view, and every later call only reads that view. getAvailable
 * copies the entries that pass two filters, the disabledCodes set and each entry's isSupported().
 * findByCode scans for an exact code, and findOrDefault wraps it and substitutes the separate
 * defaultLanguage when nothing matches. No call order is required, because the JVM finishes the
 * static block before any of these methods can run.
 */
package dordeto.locale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Fixed table of Language entries, built once when the class is loaded, with static lookups by
 * code.
 */
public final class Languages {

    /**
     * Fallback returned by findOrDefault. It is not in the list, so getAvailable never offers it
     * and findByCode never finds it. It is not the same as the "en" entry: it uses the date
     * pattern "dd.MM.yyyy", a 24-hour time, "€" and the "de" separator order, together with
     * English texts.
     */
    private static Language defaultLanguage = new Language(
            "", 
            "English", 
            "englisch", 
            Locale.ENGLISH, 
            "dd.MM.yyyy", 
            "HH:mm:ss", 
            "HH:mm", 
            "€", 
            ",", 
            ".", 
            "version", 
            "Error", 
            "The program has already been started.", 
            false);
    /**
     * Codes in this set are left out of getAvailable. findByCode and findOrDefault still return
     * them.
     */
    private static final Set<String> disabledCodes = new HashSet<>();
    /**
     * The order of this list is the order getAvailable returns and the order findByCode searches.
     * If a code were repeated, only the first entry with it could ever be found.
     */
    private static final List<Language> languages;

    static {
        // Each row passes, in this order: the lookup code compared by findByCode, a display name,
        // a lowercase key, a Locale, a date pattern, a long time pattern, a short time pattern, a
        // currency text, two separator strings, three texts (in the en row: version, Error and the
        // already-started sentence), and a final boolean. That boolean is true only in the ar, ur,
        // fa and he rows. No code appears twice in the table as written.
        List<Language> list = new ArrayList<>();
        // Locale.forLanguageTag reads a BCP 47 tag, and the -u-nu-latn extension asks formatters
        // that honour the nu keyword for Latin digits 0-9 instead of the language's native digits.
        // The two-argument Locale constructor has no way to add such an extension, and the bn, mr,
        // ne, my and fa rows use the same tag form. This row pairs Arabic texts with the currency
        // text USD.
        list.add(new Language("ar", "العربية", "arabisch", Locale.forLanguageTag("ar-u-nu-latn"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "USD", ",", ".", "نسخة", "خطأ", "وقد تم بالفعل بدء البرنامج.", true));
        // The currency argument is free text, not one format. This row passes the ISO code EUR,
        // while es, fr, it and others pass the symbol €, and ru passes an abbreviation, so code
        // that reads the field gets codes and symbols alike.
        list.add(new Language("de", "Deutsch", "deutsch", Locale.GERMAN, "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "EUR", ",", ".", "Version", "Fehler", "Das Programm ist bereits gestartet.", false));
        // "en" is the only entry with a 12-hour time pattern. "hh" runs 1-12 and "aa" adds the
        // AM/PM marker, so 14:05:09 shows as "02:05 PM" here and as "14:05:09" in most other
        // entries. Its two separator arguments are in the reverse order of the "de" row, as they
        // are in many later entries (th, ms, zt, the Indic rows and others).
        list.add(new Language("en", "English", "englisch", Locale.ENGLISH, "MM/dd/yyyy", "hh:mm aa", "HH:mm", "USD", ".", ",", "version", "Error", "The program has already been started.", false));
        // Only some languages have Locale constants such as Locale.GERMAN, and the other rows call
        // the Locale constructor instead. new Locale("es") has an empty country part, unlike later
        // rows such as new Locale("nl", "NL").
        list.add(new Language("es", "Español", "spanisch", new Locale("es"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "Version", "Error", "El programa ya se ha iniciado.", false));
        list.add(new Language("fr", "Français", "franzoesisch", Locale.FRENCH, "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "Version", "Erreur", "Le programme a déjà été lancé.", false));
        list.add(new Language("it", "Italiano", "italienisch", Locale.ITALIAN, "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "versione", "errore", "Il programma è già stato avviato.", false));
        // hi keeps the dotted day-first date, while the later Indic rows (ta, te, mr and others)
        // use slashes. Both patterns print the same fields; only the character between them
        // differs.
        list.add(new Language("hi", "हिंदी", "indisch", new Locale("hi"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "INR", ".", ",", "संस्करण", "त्रुटि", "कार्यक्रम पहले से ही शुरू कर दिया गया है.", false));
        // ja, ko, zh and several later rows use the year-first pattern yyyy-MM-dd. In the standard
        // Java pattern letters MM is month and mm is minute, so these patterns only work with the
        // case kept exactly as written.
        list.add(new Language("ja", "日本語", "japanisch", Locale.JAPANESE, "yyyy-MM-dd", "HH:mm:ss", "HH:mm", "JPY", ".", ",", "バージョン", "エラー", "プログラムは既に開始されています。", false));
        list.add(new Language("ko", "한국어", "koreanisch", Locale.KOREAN, "yyyy-MM-dd", "HH:mm:ss", "HH:mm", "KRW", ".", ",", "버전", "오류", "이 프로그램은 이미 시작되었습니다.", false));
        list.add(new Language("pl", "Polski", "polnisch", new Locale("pl"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "PLN", ",", ".", "wersja", "błąd", "Program został już rozpoczęty.", false));
        list.add(new Language("pt", "Português", "portugiesisch", new Locale("pt"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "versão", "erro", "O programa já foi iniciado.", false));
        list.add(new Language("ru", "Русский", "russisch", new Locale("ru"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "руб.", ",", ".", "Версия", "Ошибка", "Программа уже запущена.", false));
        // Locale.CHINESE carries only the language zh with no country, while the zt row further
        // down uses zh with country TW. Both report language zh, so only the lookup code tells the
        // two Chinese rows apart.
        list.add(new Language("zh", "中文", "chinesisch", Locale.CHINESE, "yyyy-MM-dd", "HH:mm:ss", "HH:mm", "CNY", ".", ",", "版本", "错误", "该计划已经启动。", false));
        // The lookup code does not have to match the Locale's language. "dk" carries Danish
        // (Locale lowercases "DA" to "da"), and "se"/sv, "zt"/zh-TW and "tl"/fil below work the
        // same way. findByCode compares only this code, so findByCode("da") returns null.
        list.add(new Language("dk", "Dansk", "daenisch", new Locale("DA", "DK"), "dd-MM-yyyy", "HH:mm:ss", "HH:mm", "DKK", ",", ".", "Version", "Fejl", "Programmet er allerede startet.", false));
        list.add(new Language("fi", "Suomi", "finnisch", new Locale("FI", "FI"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "EUR", ",", ".", "Versio", "Virhe", "Ohjelma on jo aloitettu.", false));
        // Here the code no and the Locale language no agree, unlike dk and se. Locale also accepts
        // nb and nn for Norwegian, but neither is a code in this table, so findByCode("nb")
        // returns null.
        list.add(new Language("no", "Norsk", "norwegisch", new Locale("NO", "NO"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "NOK", ",", ".", "Versjon", "Feil", "Programmet er allerede i gang.", false));
        list.add(new Language("se", "Svenska", "schwedisch", new Locale("SV", "SE"), "yyyy-MM-dd", "HH:mm:ss", "HH:mm", "SEK", ",", ".", "Version", "Fel", "Programmet har redan inletts.", false));
        list.add(new Language("nl", "Nederlands", "niederlaendisch", new Locale("nl", "NL"), "dd-MM-yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "versie", "Fout", "Het programma is al gestart.", false));
        list.add(new Language("tr", "Türkçe", "tuerkisch", new Locale("tr", "TR"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "TRY", ",", ".", "sürüm", "Hata", "Program zaten başlatıldı.", false));
        list.add(new Language("uk", "Українська", "ukrainisch", new Locale("uk", "UA"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "грн", ",", ".", "Версія", "Помилка", "Програму вже запущено.", false));
        list.add(new Language("cs", "Čeština", "tschechisch", new Locale("cs", "CZ"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "Kč", ",", ".", "verze", "Chyba", "Program již byl spuštěn.", false));
        list.add(new Language("hu", "Magyar", "ungarisch", new Locale("hu", "HU"), "yyyy-MM-dd", "HH:mm:ss", "HH:mm", "Ft", ",", ".", "verzió", "Hiba", "A program már el van indítva.", false));
        list.add(new Language("el", "Ελληνικά", "griechisch", new Locale("el", "GR"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "έκδοση", "Σφάλμα", "Το πρόγραμμα έχει ήδη ξεκινήσει.", false));
        list.add(new Language("ro", "Română", "rumaenisch", new Locale("ro", "RO"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "lei", ",", ".", "versiunea", "Eroare", "Programul a fost deja pornit.", false));
        list.add(new Language("id", "Bahasa Indonesia", "indonesisch", new Locale("id", "ID"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "Rp", ",", ".", "versi", "Kesalahan", "Program sudah dijalankan.", false));
        list.add(new Language("bg", "Български", "bulgarisch", new Locale("bg", "BG"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "версия", "Грешка", "Програмата вече е стартирана.", false));
        list.add(new Language("hr", "Hrvatski", "kroatisch", new Locale("hr", "HR"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "verzija", "Pogreška", "Program je već pokrenut.", false));
        // new Locale("sr", "RS") carries no script, so the Cyrillic writing of this row comes only
        // from its strings, including the currency text дин., and not from the Locale.
        list.add(new Language("sr", "Српски", "serbisch", new Locale("sr", "RS"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "дин.", ",", ".", "верзија", "Грешка", "Програм је већ покренут.", false));
        list.add(new Language("sk", "Slovenčina", "slowakisch", new Locale("sk", "SK"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "verzia", "Chyba", "Program je už spustený.", false));
        list.add(new Language("sl", "Slovenščina", "slowenisch", new Locale("sl", "SI"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "različica", "Napaka", "Program je že zagnan.", false));
        list.add(new Language("lt", "Lietuvių", "litauisch", new Locale("lt", "LT"), "yyyy-MM-dd", "HH:mm:ss", "HH:mm", "€", ",", ".", "versija", "Klaida", "Programa jau paleista.", false));
        list.add(new Language("lv", "Latviešu", "lettisch", new Locale("lv", "LV"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "versija", "Kļūda", "Programma jau ir palaista.", false));
        list.add(new Language("et", "Eesti", "estnisch", new Locale("et", "EE"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "versioon", "Viga", "Programm on juba käivitatud.", false));
        list.add(new Language("vi", "Tiếng Việt", "vietnamesisch", new Locale("vi", "VN"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "₫", ",", ".", "phiên bản", "Lỗi", "Chương trình đã được khởi động.", false));
        // new Locale("th", "TH") is the pair for which the JDK's Calendar.getInstance returns a
        // Buddhist calendar, so a year read through that path is a Buddhist era year, not the
        // Gregorian one. The Locale does not change the dd/MM/yyyy pattern itself.
        list.add(new Language("th", "ไทย", "thailaendisch", new Locale("th", "TH"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "฿", ".", ",", "เวอร์ชัน", "ข้อผิดพลาด", "โปรแกรมเริ่มทำงานแล้ว", false));
        list.add(new Language("ms", "Bahasa Melayu", "malaiisch", new Locale("ms", "MY"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "RM", ".", ",", "Versi", "Ralat", "Program ini telah pun dimulakan.", false));
        list.add(new Language("ca", "Català", "katalanisch", new Locale("ca", "ES"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "Versió", "Error", "El programa ja s'està executant.", false));
        list.add(new Language("eu", "Euskara", "baskisch", new Locale("eu", "ES"), "yyyy-MM-dd", "HH:mm:ss", "HH:mm", "€", ",", ".", "Bertsioa", "Errorea", "Programa dagoeneko abian dago.", false));
        list.add(new Language("gl", "Galego", "galicisch", new Locale("gl", "ES"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "Versión", "Erro", "O programa xa está iniciado.", false));
        list.add(new Language("sq", "Shqip", "albanisch", new Locale("sq", "AL"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "L", ",", ".", "Versioni", "Gabim", "Programi është nisur tashmë.", false));
        list.add(new Language("mk", "Македонски", "mazedonisch", new Locale("mk", "MK"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "ден.", ",", ".", "Верзија", "Грешка", "Програмата е веќе стартувана.", false));
        list.add(new Language("bs", "Bosanski", "bosnisch", new Locale("bs", "BA"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "KM", ",", ".", "Verzija", "Greška", "Program je već pokrenut.", false));
        list.add(new Language("be", "Беларуская", "belarussisch", new Locale("be", "BY"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "Br", ",", ".", "Версія", "Памылка", "Праграма ўжо запушчана.", false));
        list.add(new Language("is", "Íslenska", "islaendisch", new Locale("is", "IS"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "kr.", ",", ".", "Útgáfa", "Villa", "Forritið er þegar í gangi.", false));
        list.add(new Language("ga", "Gaeilge", "irisch", new Locale("ga", "IE"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "€", ".", ",", "Leagan", "Earráid", "Tá an clár ar siúl cheana féin.", false));
        list.add(new Language("cy", "Cymraeg", "walisisch", new Locale("cy", "GB"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "£", ".", ",", "Fersiwn", "Gwall", "Mae’r rhaglen eisoes yn rhedeg.", false));
        list.add(new Language("af", "Afrikaans", "afrikaans", new Locale("af", "ZA"), "yyyy-MM-dd", "HH:mm:ss", "HH:mm", "R", ",", ".", "Weergawe", "Fout", "Die program loop reeds.", false));
        list.add(new Language("hy", "Հայերեն", "armenisch", new Locale("hy", "AM"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "֏", ",", ".", "Տարբերակ", "Սխալ", "Ծրագիրն արդեն գործարկված է։", false));
        list.add(new Language("ka", "ქართული", "georgisch", new Locale("ka", "GE"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "₾", ",", ".", "ვერსია", "შეცდომა", "პროგრამა უკვე გაშვებულია.", false));
        list.add(new Language("uz", "Oʻzbekcha", "usbekisch", new Locale("uz", "UZ"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "soʻm", ",", ".", "Versiya", "Xato", "Dastur allaqachon ishga tushirilgan.", false));
        // zt is a code of this table only. Standard Java APIs see just its Locale zh_TW, and its
        // currency text NT$ differs from the CNY of the zh row, although both rows use the same
        // version text.
        list.add(new Language("zt", "繁體中文", "chinesisch_traditionell", new Locale("zh", "TW"), "yyyy-MM-dd", "HH:mm:ss", "HH:mm", "NT$", ".", ",", "版本", "錯誤", "程式已在執行中。", false));
        // forLanguageTag reads bn-BD-u-nu-latn as language bn, region BD and the keyword nu=latn.
        // It does not throw on ill-formed input but stops parsing at the first bad subtag, so a
        // typo in one of these tags yields a Locale without the intended keyword rather than an
        // exception.
        list.add(new Language("bn", "বাংলা", "bengalisch", Locale.forLanguageTag("bn-BD-u-nu-latn"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "৳", ".", ",", "সংস্করণ", "ত্রুটি", "প্রোগ্রামটি ইতিমধ্যে চালু আছে।", false));
        list.add(new Language("ta", "தமிழ்", "tamilisch", new Locale("ta", "IN"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "₹", ".", ",", "பதிப்பு", "பிழை", "நிரல் ஏற்கனவே இயங்கிக்கொண்டிருக்கிறது.", false));
        list.add(new Language("te", "తెలుగు", "telugu", new Locale("te", "IN"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "₹", ".", ",", "వెర్షన్", "లోపం", "ప్రోగ్రామ్ ఇప్పటికే ప్రారంభించబడింది.", false));
        list.add(new Language("mr", "मराठी", "marathi", Locale.forLanguageTag("mr-IN-u-nu-latn"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "₹", ".", ",", "आवृत्ती", "त्रुटी", "प्रोग्राम आधीच सुरू आहे.", false));
        list.add(new Language("gu", "ગુજરાતી", "gujarati", new Locale("gu", "IN"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "₹", ".", ",", "આવૃત્તિ", "ભૂલ", "પ્રોગ્રામ પહેલેથી શરૂ થયેલો છે.", false));
        list.add(new Language("kn", "ಕನ್ನಡ", "kannada", new Locale("kn", "IN"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "₹", ".", ",", "ಆವೃತ್ತಿ", "ದೋಷ", "ಪ್ರೋಗ್ರಾಂ ಈಗಾಗಲೇ ಪ್ರಾರಂಭವಾಗಿದೆ.", false));
        list.add(new Language("ml", "മലയാളം", "malayalam", new Locale("ml", "IN"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "₹", ".", ",", "പതിപ്പ്", "പിശക്", "പ്രോഗ്രാം ഇതിനകം പ്രവർത്തിക്കുന്നുണ്ട്.", false));
        list.add(new Language("pa", "ਪੰਜਾਬੀ", "punjabi", new Locale("pa", "IN"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "₹", ".", ",", "ਵਰਜਨ", "ਗਲਤੀ", "ਪ੍ਰੋਗਰਾਮ ਪਹਿਲਾਂ ਹੀ ਚੱਲ ਰਿਹਾ ਹੈ।", false));
        list.add(new Language("ne", "नेपाली", "nepalesisch", Locale.forLanguageTag("ne-NP-u-nu-latn"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "रू", ".", ",", "संस्करण", "त्रुटि", "कार्यक्रम पहिले नै सुरु भइसकेको छ।", false));
        list.add(new Language("si", "සිංහල", "singhalesisch", new Locale("si", "LK"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "රු.", ".", ",", "අනුවාදය", "දෝෂය", "වැඩසටහන දැනටමත් ආරම්භ කර ඇත.", false));
        list.add(new Language("or", "ଓଡ଼ିଆ", "oriya", new Locale("or", "IN"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "₹", ".", ",", "ସଂସ୍କରଣ", "ତ୍ରୁଟି", "ପ୍ରୋଗ୍ରାମଟି ପୂର୍ବରୁ ଚାଲୁ ଅଛି।", false));
        // Month-first MM/dd/yyyy as in en, but with the 24-hour HH:mm:ss instead of en's hh:mm aa.
        // The ceb row below uses the same pair of patterns.
        list.add(new Language("tl", "Filipino", "filipino", new Locale("fil", "PH"), "MM/dd/yyyy", "HH:mm:ss", "HH:mm", "₱", ".", ",", "Bersyon", "Error", "Tumatakbo na ang programa.", false));
        list.add(new Language("km", "ខ្មែរ", "khmer", new Locale("km", "KH"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "៛", ",", ".", "កំណែ", "កំហុស", "កម្មវិធីត្រូវបានចាប់ផ្ដើមរួចហើយ។", false));
        list.add(new Language("lo", "ລາວ", "laotisch", new Locale("lo", "LA"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "₭", ",", ".", "ເວີຊັນ", "ຂໍ້ຜິດພາດ", "ໂປຣແກຣມໄດ້ເປີດຢູ່ແລ້ວ.", false));
        list.add(new Language("my", "မြန်မာ", "birmanisch", Locale.forLanguageTag("my-MM-u-nu-latn"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "K", ".", ",", "ဗားရှင်း", "အမှား", "ပရိုဂရမ်ကို စတင်ထားပြီးဖြစ်သည်။", false));
        list.add(new Language("jv", "Basa Jawa", "javanisch", new Locale("jv", "ID"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "Rp", ",", ".", "Vèrsi", "Kalepatan", "Program wis mlaku.", false));
        // Codes are not limited to two letters: ceb and ast have three, and findByCode's equals
        // handles any length. A caller that cut codes to two characters would pass ce, which
        // matches no row.
        list.add(new Language("ceb", "Cebuano", "cebuano", new Locale("ceb", "PH"), "MM/dd/yyyy", "HH:mm:ss", "HH:mm", "₱", ".", ",", "Bersyon", "Sayop", "Nagdagan na ang programa.", false));
        list.add(new Language("kk", "Қазақ тілі", "kasachisch", new Locale("kk", "KZ"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "₸", ",", ".", "Нұсқа", "Қате", "Бағдарлама іске қосылып қойған.", false));
        list.add(new Language("ky", "Кыргызча", "kirgisisch", new Locale("ky", "KG"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "сом", ",", ".", "Версия", "Ката", "Программа мурунтан эле иштеп жатат.", false));
        list.add(new Language("tg", "Тоҷикӣ", "tadschikisch", new Locale("tg", "TJ"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "сом.", ",", ".", "Версия", "Хато", "Барнома аллакай оғоз шудааст.", false));
        list.add(new Language("tk", "Türkmençe", "turkmenisch", new Locale("tk", "TM"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "TMT", ",", ".", "Wersiýa", "Ýalňyşlyk", "Programma eýýäm işledildi.", false));
        list.add(new Language("mn", "Монгол", "mongolisch", new Locale("mn", "MN"), "yyyy-MM-dd", "HH:mm:ss", "HH:mm", "₮", ".", ",", "Хувилбар", "Алдаа", "Программ аль хэдийн ажиллаж байна.", false));
        list.add(new Language("az", "Azərbaycanca", "aserbaidschanisch", new Locale("az", "AZ"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "₼", ",", ".", "Versiya", "Xəta", "Proqram artıq işə salınıb.", false));
        list.add(new Language("tt", "Татарча", "tatarisch", new Locale("tt", "RU"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "₽", ",", ".", "Версия", "Хата", "Программа инде җибәрелгән.", false));
        list.add(new Language("sw", "Kiswahili", "suaheli", new Locale("sw", "KE"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "Ksh", ".", ",", "Toleo", "Hitilafu", "Programu tayari imeanzishwa.", false));
        list.add(new Language("am", "አማርኛ", "amharisch", new Locale("am", "ET"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "ብር", ".", ",", "ስሪት", "ስህተት", "ፕሮግራሙ አስቀድሞ ተጀምሯል።", false));
        list.add(new Language("ha", "Hausa", "hausa", new Locale("ha", "NG"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "₦", ".", ",", "Siga", "Kuskure", "An riga an fara shirin.", false));
        list.add(new Language("yo", "Yorùbá", "yoruba", new Locale("yo", "NG"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "₦", ".", ",", "Ẹ̀yà", "Àṣìṣe", "A ti bẹ̀rẹ̀ ètò náà tẹ́lẹ̀.", false));
        list.add(new Language("ig", "Igbo", "igbo", new Locale("ig", "NG"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "₦", ".", ",", "Vashọn", "Njehie", "Mmemme ahụ amalitelarị.", false));
        list.add(new Language("zu", "isiZulu", "zulu", new Locale("zu", "ZA"), "yyyy-MM-dd", "HH:mm:ss", "HH:mm", "R", ".", ",", "Inguqulo", "Iphutha", "Uhlelo selusuqalisiwe kakade.", false));
        list.add(new Language("xh", "isiXhosa", "xhosa", new Locale("xh", "ZA"), "yyyy-MM-dd", "HH:mm:ss", "HH:mm", "R", ".", ",", "Inguqulelo", "Impazamo", "Inkqubo sele iqalisiwe.", false));
        list.add(new Language("so", "Soomaali", "somali", new Locale("so", "SO"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "S", ".", ",", "Nooca", "Khalad", "Barnaamijka horey ayaa loo bilaabay.", false));
        list.add(new Language("rw", "Kinyarwanda", "kinyarwanda", new Locale("rw", "RW"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "RF", ",", ".", "Verisiyo", "Ikosa", "Porogaramu yamaze gufungurwa.", false));
        list.add(new Language("mg", "Malagasy", "madagassisch", new Locale("mg", "MG"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "Ar", ".", ",", "Dika", "Hadisoana", "Efa mandeha ny programa.", false));
        list.add(new Language("sn", "chiShona", "shona", new Locale("sn", "ZW"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "US$", ".", ",", "Vhezheni", "Kukanganisa", "Purogiramu yatotanga kushanda.", false));
        list.add(new Language("st", "Sesotho", "sesotho", new Locale("st", "ZA"), "yyyy-MM-dd", "HH:mm:ss", "HH:mm", "R", ".", ",", "Phetolelo", "Phoso", "Lenaneo le se le qadilwe.", false));
        list.add(new Language("lb", "Lëtzebuergesch", "luxemburgisch", new Locale("lb", "LU"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "Versioun", "Feeler", "De Programm ass scho gestart.", false));
        list.add(new Language("mt", "Malti", "maltesisch", new Locale("mt", "MT"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "€", ".", ",", "Verżjoni", "Żball", "Il-programm diġà nbeda.", false));
        list.add(new Language("fo", "Føroyskt", "faeroeisch", new Locale("fo", "FO"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "kr.", ",", ".", "Útgáva", "Feilur", "Forritið er longu byrjað.", false));
        list.add(new Language("eo", "Esperanto", "esperanto", new Locale("eo"), "yyyy-MM-dd", "HH:mm:ss", "HH:mm", "€", ",", ".", "Versio", "Eraro", "La programo jam estas startita.", false));
        list.add(new Language("gd", "Gàidhlig", "schottisch_gaelisch", new Locale("gd", "GB"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "£", ".", ",", "Tionndadh", "Mearachd", "Tha am prògram a’ ruith mu thràth.", false));
        list.add(new Language("br", "Brezhoneg", "bretonisch", new Locale("br", "FR"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "Handelv", "Fazi", "Lañset eo ar meziant dija.", false));
        list.add(new Language("fy", "Frysk", "friesisch", new Locale("fy", "NL"), "dd-MM-yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "Ferzje", "Flater", "It programma is al start.", false));
        list.add(new Language("co", "Corsu", "korsisch", new Locale("co", "FR"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "Versione", "Sbagliu", "U prugramma hè dighjà lanciatu.", false));
        list.add(new Language("ast", "Asturianu", "asturisch", new Locale("ast", "ES"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "Versión", "Fallu", "El programa yá ta aniciáu.", false));
        list.add(new Language("la", "Latina", "latein", new Locale("la"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "€", ",", ".", "Versio", "Error", "Programma iam incohatum est.", false));
        list.add(new Language("ku", "Kurdî (Kurmancî)", "kurdisch", new Locale("ku", "TR"), "dd.MM.yyyy", "HH:mm:ss", "HH:mm", "₺", ",", ".", "Guherto", "Çewtî", "Bername jixwe hatiye destpêkirin.", false));
        list.add(new Language("ht", "Kreyòl ayisyen", "haitianisch", new Locale("ht", "HT"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "G", ",", ".", "Vèsyon", "Erè", "Pwogram nan deja lanse.", false));
        list.add(new Language("qu", "Runasimi", "quechua", new Locale("qu", "PE"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "S/", ".", ",", "Wirsiyun", "Pantay", "Programaqa ñam qallarisqaña.", false));
        list.add(new Language("mi", "Te Reo Māori", "maori", new Locale("mi", "NZ"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "$", ".", ",", "Putanga", "Hapa", "Kua tīmata kē te hōtaka.", false));
        // ur, fa and he are the last rows and, with ar, the only ones whose final boolean is true.
        // Being added last, they also come last in getAvailable's result.
        list.add(new Language("ur", "اردو", "urdu", new Locale("ur", "PK"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "Rs", ".", ",", "ورژن", "خرابی", "پروگرام پہلے سے چل رہا ہے۔", true));
        // fa also uses nu-latn, so the Latin-digit request appears in the ar, bn, mr, ne, my and
        // fa rows but not in the ur or he rows.
        list.add(new Language("fa", "فارسی", "persisch", Locale.forLanguageTag("fa-IR-u-nu-latn"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "ریال", ".", ",", "نسخه", "خطا", "برنامه قبلاً اجرا شده است.", true));
        // On older Java runtimes Locale stores the language he as the legacy iw, so getLanguage()
        // on this Locale can return iw. findByCode is not affected, because it compares the code
        // he.
        list.add(new Language("he", "עברית", "hebraeisch", new Locale("he", "IL"), "dd/MM/yyyy", "HH:mm:ss", "HH:mm", "₪", ".", ",", "גרסה", "שגיאה", "התוכנה כבר פועלת.", true));
        // Wrapping makes the shared list read-only for every caller. The local list is not kept
        // anywhere else, so nothing can change the table after class initialisation.
        languages = Collections.unmodifiableList(list);
    }

    /**
     * Builds a new mutable list on each call, in table order. It holds only entries whose code is
     * not in disabledCodes and whose isSupported() is true. Callers may sort or edit the result
     * without touching the table. The result is empty if every entry is filtered out.
     */
    public static List<Language> getAvailable() {
        // Each call repeats the full pass and every isSupported() check, so the result reflects
        // the contents of disabledCodes at the moment of the call.
        List<Language> list = new ArrayList<>();
        // The iterator comes from the unmodifiable view, so calling its remove would throw; the
        // loop only reads.
        for (Iterator<Language> iterator = languages.iterator(); iterator.hasNext();) {
             Language l = iterator.next();
             // && short-circuits, so isSupported() is never evaluated for a disabled code. For
             // example, with "de" in disabledCodes the de row is skipped at the first test, while
             // the en row must pass both tests to be added.
             if (!disabledCodes.contains(l.getCode()) && l.isSupported()) list.add(l);
        }
        // The list itself is new, but its elements are the same Language objects held in the
        // table, not copies.
        return list;
    }

    /**
     * Linear scan using exact, case-sensitive String.equals on the code, so "DE" or "de-DE" do not
     * match "de". The first matching entry wins. A null argument returns null without scanning. An
     * unknown code also returns null, so callers that need a value should use findOrDefault.
     */
    public static Language findByCode(String s) {
        // getCode().equals(null) is false for every row, so this guard returns the same null the
        // scan would reach; it only saves the pass over the table.
        if (s == null)
            return null;
        // Example: findByCode("en") tests ar, then de, then en, and returns on the third
        // comparison. findByCode("he") compares against every row, because he is added last.
        Iterator<Language> iterator = languages.iterator();
        do {
            if (!iterator.hasNext())
                break;
            Language language;
            // equals is called on the entry's code rather than on the argument, so every row's
            // code must be non-null; all of them are literals here. A null code in a row would
            // throw NullPointerException on each lookup that reaches it.
            if ((language = iterator.next()).getCode().equals(s))
                return language;
        } while (true);
        // Reached only when no entry has the given code.
        return null;
    }

    /**
     * Returns defaultLanguage for null, for unknown codes, and for codes such as "da" or "sv" that
     * match only a Locale language. In the shown code defaultLanguage is never reassigned, so this
     * never returns null. A disabled or unsupported code is still returned as found, because only
     * getAvailable applies those filters.
     */
    public static Language findOrDefault(String s) {
        // findByCode runs once and its result is kept, so the table is scanned a single time
        // whether or not a match is found.
        Language language;
        // Example: findOrDefault("dk") returns the Danish row, while findOrDefault("da") and
        // findOrDefault(null) both return defaultLanguage, whose date and time patterns are
        // dd.MM.yyyy and HH:mm:ss instead of en's MM/dd/yyyy and hh:mm aa.
        if ((language = findByCode(s)) == null)
            return defaultLanguage;
        else
            return language;
    }

}
