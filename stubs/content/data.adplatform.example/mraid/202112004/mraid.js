// The app pages' side of the app's bridge: each call is posted as RichieAndroid.postMessage(command, arg1, arg2);
// answers come back through richieCallback(id, value).
(function () {
  var callbacks = {}, next = 0;
  function post(command, arg1, arg2) {
    RichieAndroid.postMessage(command, arg1 == null ? null : String(arg1), arg2 == null ? null : String(arg2));
  }
  function ask(command, arg, done) {
    var id = 'callback' + next++;
    callbacks[id] = done;
    post(command, arg, id);
  }
  window.richieCallback = function (id, value) {
    var done = callbacks[id];
    delete callbacks[id];
    if (done) done(value);
  };
  window.richie = window.richie || {};
  window.mraid = {
    open: function (url) { post('open', url); },
    close: function () { post('close'); },
    setConsent: function (json) { post('setConsent', json); },
    openSignIn: function () { post('openSignIn'); },
    setSwipingEnabled: function (enabled) { post('setSwipingEnabled', enabled); },
    event: function (name, parameters) { post('event', name, JSON.stringify(parameters || {})); },
    analytics: function (event) { post('analytics', JSON.stringify(event)); },
    setPersistedValue: function (key, value) { post('setPersistedValue', key, value); },
    getPersistedValue: function (key, done) { ask('getPersistedValue', key, done); },
    nativeRequest: function (request, done) { ask('nativeRequest', JSON.stringify(request), done); }
  };
})();
