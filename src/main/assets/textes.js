// The texts of a finished draw, for Auto and Manuel.
window.onload = function () {
    var values = Android.getTirage().split(":").map(Number), moving = movingCount(values) > 0;
    var html = "<h2>\u2776 The initial hexagram</h2>" + Android.getTexte("hexa1");
    if (moving) {
        html += "<h2>The moving lines</h2>";
        for (var i = 0; i < 6; i++)
            if (values[i] == 6 || values[i] == 9)
                html += Android.getTexte("muta" + (i + 1));
        html += "<h2>\u2777 The final hexagram</h2>" + Android.getTexte("hexa2") + Android.getTrigrammes();
    }
    byId("textes").innerHTML = html;
    Android.setPrintIcone();
};
