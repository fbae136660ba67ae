function merge(feeds) {
  var all = [];
  for (var i = 0; i < feeds.length; i++) all = all.concat(feeds[i]);
  return all.sort(function (a, b) { return (b.date || '').localeCompare(a.date || ''); });
}
