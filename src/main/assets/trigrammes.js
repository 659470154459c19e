// The eight trigrams, for trigrammes.html and trigrammes1.html; links call Android.Choix(n).
window.onload = function () {
    var html = "<h2>The eight trigrams</h2><table><tr><th></th><th>Trigram</th><th>Lines, bottom first</th><th>Quality</th><th>Image</th><th>Family</th></tr>";
    TRIGRAMS.forEach(function (t) {
        var lines = t[0].split("").map(function (l) { return l == "1" ? "yang" : "yin"; }).join(", ");
        html += "<tr><td class='sign'>" + t[2] + "</td><td>" + t[1] + "</td><td>" + lines + "</td><td>" + t[3] +
            "</td><td>" + t[4] + "</td><td>" + t[5] + "</td></tr>";
    });
    html += "</table><p>Two trigrams, one below and one above, make a hexagram: see " +
        "<a href='#' onclick='Android.Choix(5);return false'>the 64 hexagrams</a>, or " +
        "<a href='#' onclick='Android.Choix(1);return false'>the description</a>.</p>";
    byId("texte").innerHTML = html;
};
