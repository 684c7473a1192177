// Injected into portal pages. It joins the page and the app through the EcitesApp object that the
// app's WebMessageListener puts into the page: messages to the app are JSON strings, and each
// message from the app is dispatched on window as an "ecitesapp" CustomEvent whose detail is it.
(function () {
    if (window.__ecitesApp || !window.EcitesApp) {
        return;
    }
    function post(message) {
        EcitesApp.postMessage(JSON.stringify(message));
    }
    window.__ecitesApp = {
        // Speech events come back as {type: "speech", event: "start" | "result" | "error" | "end"},
        // a result with its transcript and whether it is final.
        startSpeech: function (lang, interim) {
            post({type: 'speech', action: 'start', lang: lang || '', interim: !!interim});
        },
        stopSpeech: function () {
            post({type: 'speech', action: 'stop'});
        },
        // The page may set this to a function that answers a back press with "handled" (the page
        // dealt with it) or "blocked" (ask before leaving); anything else lets history go back.
        onBack: null
    };
    EcitesApp.onmessage = function (event) {
        window.dispatchEvent(new CustomEvent('ecitesapp', {detail: JSON.parse(event.data)}));
    };
    window.__ecitesOnBack = function () {
        var onBack = window.__ecitesApp.onBack;
        return typeof onBack === 'function' ? onBack() : null;
    };
    // Reads a blob: or data: URL of the page and hands it to the app as a data: URL to save.
    window.__ecitesSaveHref = function (href) {
        fetch(href).then(function (response) {
            return response.blob();
        }).then(function (blob) {
            var reader = new FileReader();
            reader.onload = function () {
                post({type: 'download', url: reader.result, mimeType: blob.type});
            };
            reader.readAsDataURL(blob);
        });
    };
})();
