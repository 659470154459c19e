// The 64 hexagrams in steps, for hexagramme.html and hexagramme1.html. The step is kept by
// Android.setEnCours: 0 the lower trigrams, 10 + t the hexagrams over lower trigram t, 100 + n
// hexagram n. Retour() goes one step back; Hexagramme calls it on Back.
function link(step, text) {
    return "<a href='#' onclick='show(" + step + ");return false'>" + text + "</a>";
}
function show(step) {
    var html = "", i;
    Android.setEnCours(step);
    if (step >= 100) {
        var n = step - 100, lower, upper;
        for (i = 0; i < 64; i++)
            if (KING_WEN[Math.floor(i / 8)][i % 8] == n) { lower = TRIGRAMS[Math.floor(i / 8)]; upper = TRIGRAMS[i % 8]; }
        html = "<h2>" + n + ". " + NAMES[n - 1] + "</h2><p class='sign'>" + String.fromCharCode(0x4DC0 + n - 1) + "</p>" +
            "<p>Above: " + upper[1] + " " + upper[2] + ", " + upper[3] + ".</p>" +
            "<p>Below: " + lower[1] + " " + lower[2] + ", " + lower[3] + ".</p>";
    } else if (step >= 10) {
        var t = step - 10;
        html = "<h2>Below: " + TRIGRAMS[t][1] + " " + TRIGRAMS[t][2] + "</h2><ul>";
        for (i = 0; i < 8; i++)
            html += "<li>" + link(100 + KING_WEN[t][i], KING_WEN[t][i] + ". " + NAMES[KING_WEN[t][i] - 1]) + " (above: " + TRIGRAMS[i][1] + ")</li>";
        html += "</ul>";
    } else {
        html = "<h2>Choose the lower trigram</h2><ul>";
        for (i = 0; i < 8; i++)
            html += "<li>" + link(10 + i, TRIGRAMS[i][2] + " " + TRIGRAMS[i][1]) + "</li>";
        html += "</ul>";
    }
    byId("texte").innerHTML = html;
    window.scrollTo(0, 0);
}
function Retour() {
    var step = Android.getEnCours();
    if (step >= 100) {
        for (var i = 0; i < 64; i++)
            if (KING_WEN[Math.floor(i / 8)][i % 8] == step - 100) show(10 + Math.floor(i / 8));
    } else
        show(0);
}
window.onload = function () {
    document.body.style.minHeight = Android.getHeight() + "px";
    show(Android.getEnCours());
};
