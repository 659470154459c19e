// Shared by the pages: hexagram names, trigrams and the King Wen numbers.
// Lines go bottom first; 1 = yang. Line values: 6 moving yin, 7 yang, 8 yin, 9 moving yang.
var NAMES = ["The Creative", "The Receptive", "Difficulty at the Beginning", "Youthful Folly", "Waiting", "Conflict",
    "The Army", "Holding Together", "Small Taming", "Treading", "Peace", "Standstill", "Fellowship", "Great Possession",
    "Modesty", "Enthusiasm", "Following", "Work on the Decayed", "Approach", "Contemplation", "Biting Through", "Grace",
    "Splitting Apart", "Return", "Innocence", "Great Taming", "Nourishment", "Great Exceeding", "The Abysmal",
    "The Clinging", "Influence", "Duration", "Retreat", "Great Power", "Progress", "Darkening of the Light",
    "The Family", "Opposition", "Obstruction", "Deliverance", "Decrease", "Increase", "Breakthrough",
    "Coming to Meet", "Gathering Together", "Pushing Upward", "Oppression", "The Well", "Revolution", "The Cauldron",
    "The Arousing", "Keeping Still", "Development", "The Marrying Maiden", "Abundance", "The Wanderer", "The Gentle",
    "The Joyous", "Dispersion", "Limitation", "Inner Truth", "Small Exceeding", "After Completion", "Before Completion"];
// Trigram lines, name, sign, quality, image in nature, family place
var TRIGRAMS = [["111", "Heaven", "\u2630", "the Creative, strong", "the sky", "the father"],
    ["100", "Thunder", "\u2633", "the Arousing, movement", "thunder", "the eldest son"],
    ["010", "Water", "\u2635", "the Abysmal, danger", "water, the rain", "the middle son"],
    ["001", "Mountain", "\u2636", "Keeping Still, rest", "the mountain", "the youngest son"],
    ["000", "Earth", "\u2637", "the Receptive, devotion", "the earth", "the mother"],
    ["011", "Wind", "\u2634", "the Gentle, penetrating", "wind, wood", "the eldest daughter"],
    ["101", "Fire", "\u2632", "the Clinging, clarity", "fire, the sun", "the middle daughter"],
    ["110", "Lake", "\u2631", "the Joyous, joy", "the lake", "the youngest daughter"]];
// KING_WEN[lower][upper], in the order of TRIGRAMS
var KING_WEN = [[1, 34, 5, 26, 11, 9, 14, 43], [25, 51, 3, 27, 24, 42, 21, 17], [6, 40, 29, 4, 7, 59, 64, 47],
    [33, 62, 39, 52, 15, 53, 56, 31], [12, 16, 8, 23, 2, 20, 35, 45], [44, 32, 48, 18, 46, 57, 50, 28],
    [13, 55, 63, 22, 36, 37, 30, 49], [10, 54, 60, 41, 19, 61, 38, 58]];

function trigramIndex(lines) {
    for (var i = 0; i < 8; i++) if (TRIGRAMS[i][0] == lines) return i;
    return -1;
}
function hexagramNumber(lines) {
    return KING_WEN[trigramIndex(lines.substr(0, 3))][trigramIndex(lines.substr(3, 3))];
}
// The six lines of a draw as "101100", before or after the moving lines change
function linesOf(values, changed) {
    return values.map(function (v) { return (changed ? (v == 6 || v == 7) : (v == 7 || v == 9)) ? "1" : "0"; }).join("");
}
function movingCount(values) {
    return values.filter(function (v) { return v == 6 || v == 9; }).length;
}
// "no1:name1", or "no1:name1:no2:name2" when lines move
function hexaInfo(values) {
    var n1 = hexagramNumber(linesOf(values, false)), info = n1 + ":" + NAMES[n1 - 1];
    if (movingCount(values) > 0) {
        var n2 = hexagramNumber(linesOf(values, true));
        info += ":" + n2 + ":" + NAMES[n2 - 1];
    }
    return info;
}
function lineImage(v) {
    return "images/" + (v == 7 ? "yang11" : v == 8 ? "yin11" : v == 9 ? "yang12" : "yin12") + ".png";
}
// The drawn lines, top line first
function figureHtml(values) {
    var html = "";
    for (var i = values.length - 1; i >= 0; i--)
        html += "<div class='line'><img src='" + lineImage(values[i]) + "'/> " + values[i] + "</div>";
    return html;
}
function byId(id) { return document.getElementById(id); }
