// The page side of BridgeWebView: window.WebViewJavascriptBridge.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var handlers = {};
    var callbacks = {};
    var uniqueId = 1;

    function send(message, callback) {
        if (callback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            callbacks[callbackId] = callback;
            message.callbackId = callbackId;
        }
        window.AndroidBridge.send(JSON.stringify(message));
    }

    function handle(message) {
        if (message.responseId) {
            var callback = callbacks[message.responseId];
            delete callbacks[message.responseId];
            if (callback) {
                callback(message.responseData);
            }
            return;
        }
        var respond = function (data) {
            if (message.callbackId) {
                send({responseId: message.callbackId, responseData: data});
            }
        };
        var handler = handlers[message.handlerName] || bridge._defaultHandler;
        if (handler) {
            handler(message.data, respond);
        }
    }

    var bridge = window.WebViewJavascriptBridge = {
        init: function (defaultHandler) {
            bridge._defaultHandler = defaultHandler;
        },
        registerHandler: function (name, handler) {
            handlers[name] = handler;
        },
        callHandler: function (name, data, callback) {
            send({handlerName: name, data: data}, callback);
        },
        send: function (data, callback) {
            send({data: data}, callback);
        },
        _fetchQueue: function () {
            JSON.parse(window.AndroidBridge.fetch()).forEach(handle);
        }
    };
    document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));
})();
