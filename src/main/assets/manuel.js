// The manual draw, through the bridge "Android" of Manuel: the user enters the three coins of
// each line (heads 3, tails 2), bottom line first.
var values = [], coins = [0, 0, 0];

function show() {
    var done = values.length == 6;
    byId("figure").innerHTML = figureHtml(values);
    byId("count").textContent = done ? "The six lines are drawn." : "Line " + (values.length + 1) + " of 6";
    for (var i = 0; i < 3; i++)
        byId("coin" + i).textContent = "Coin " + (i + 1) + ": " + (coins[i] == 3 ? "heads" : coins[i] == 2 ? "tails" : "?");
    byId("entry").style.display = done ? "none" : "";
    byId("result").style.display = done ? "" : "none";
    if (done)
        byId("names").textContent = hexaInfo(values).split(":").filter(function (s, i) { return i % 2 == 1; }).join(" \u2192 ");
}
function setCoin(i, value) {
    coins[i] = value;
    Android.setValTraits(coins[0], coins[1], coins[2]);
    Android.setSousTrait(coins.filter(function (c) { return c > 0; }).length);
    show();
}
function takeLine() {
    var t;
    if (coins.indexOf(0) >= 0) {
        alert("Enter the three coins of the line first.");
        return;
    }
    values.push(coins[0] + coins[1] + coins[2]);
    t = values.concat([0, 0, 0, 0, 0, 0]);
    Android.setTirage(t[0], t[1], t[2], t[3], t[4], t[5]);
    Android.setTrait(values.length);
    Android.setMut(movingCount(values));
    Android.setEtat(values.length);
    setCoin(0, 0); setCoin(1, 0); setCoin(2, 0);
    if (values.length == 6)
        Android.saveInfo(hexaInfo(values), "");
    show();
}
function interpret() {
    Android.setEtat(10);
    Android.Interpretation();
}
window.onload = function () {
    var etat = Android.getEtat();
    if (etat > 0) {
        values = Android.getTirage().split(":").map(Number).slice(0, etat);
        coins = Android.getValTraits().split(":").map(Number);
    } else
        Android.setValTraits(0, 0, 0);
    show();
};
