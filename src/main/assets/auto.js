// The automatic draw, through the bridge "Android" of Auto: three coins a line, bottom line first.
var values = [];

function toss() {
    return Math.random() < 0.5 ? 2 : 3;     // tails 2 (yin), heads 3 (yang)
}
function show() {
    var done = values.length == 6;
    byId("figure").innerHTML = figureHtml(values);
    byId("count").textContent = done ? "The six lines are drawn." : "Line " + (values.length + 1) + " of 6";
    byId("coins").textContent = Android.getAppData() || "";
    byId("toss").style.display = done ? "none" : "";
    byId("result").style.display = done ? "" : "none";
    if (done)
        byId("names").textContent = hexaInfo(values).split(":").filter(function (s, i) { return i % 2 == 1; }).join(" \u2192 ");
}
function drawLine() {
    var coins = [toss(), toss(), toss()], t;
    values.push(coins[0] + coins[1] + coins[2]);
    Android.setAppData(coins.join(" + ") + " = " + values[values.length - 1]);
    t = values.concat([0, 0, 0, 0, 0, 0]);
    Android.SetTirage(t[0], t[1], t[2], t[3], t[4], t[5]);
    Android.Etat(values.length, movingCount(values), values.length, Math.min(values.length + 1, 6));
    if (values.length == 6)
        Android.saveInfo(hexaInfo(values), "");
    show();
}
function interpret() {
    Android.Etat(7, movingCount(values), 6, 6);
    Android.Interpretation();
}
window.onload = function () {
    var etat = Android.getEtat();
    if (etat > 0)
        values = Android.getTirage().split(":").map(Number).slice(0, etat);
    show();
};
