// The description of the app, for descriptif-en.html and descriptif-en1.html.
// Links call Android.Choix(n), which opens chapter n from the main screen.
function chapter(n, text) {
    return "<a href='#' onclick='Android.Choix(" + n + ");return false'>" + text + "</a>";
}
window.onload = function () {
    byId("texte").innerHTML =
        "<h2>The Yi-King oracle</h2>" +
        "<p>The Yi-King, or Book of Changes, answers a question with one of 64 hexagrams: figures of six " +
        "lines, each line whole (yang) or broken (yin). Each hexagram is made of two trigrams, see " +
        chapter(4, "the eight trigrams") + " and " + chapter(5, "the 64 hexagrams") + ".</p>" +
        "<h2>How a consultation goes</h2>" +
        "<p>Keep your question in mind, then draw the six lines from the bottom up. Each line comes from " +
        "three coins: heads count 3, tails 2. The sum gives the line: 6 a moving yin, 7 a yang, 8 a yin, " +
        "9 a moving yang. Moving lines change into their opposite and give a second hexagram, the final one.</p>" +
        "<p>Let the app toss the coins in " + chapter(2, "the automatic draw") + ", or toss your own and " +
        "enter them in " + chapter(3, "the manual draw") + ". The texts of the initial hexagram, of the moving " +
        "lines and of the final hexagram follow; they can be printed.</p>" +
        "<p>Every oracle is kept: find it again, with your notes, in " + chapter(6, "the past consultations") + ".</p>";
    if (Android.getWidth() < 500)
        document.body.style.fontSize = "0.9em";
};
