// The page's side of the app's bridge. A page calls a native handler with callHandler: the call
// waits in a queue, the app is told through the address yy://__QUEUE_MESSAGE__/, fetches the queue
// with _fetchQueue (its answer comes as yy://return/_fetchQueue/<json>) and sends each answer, and
// each call of its own, to _handleMessageFromNative.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var queue = [];
    var handlers = {};
    var callbacks = {};
    var nextId = 1;
    var frame;

    function notify(address) {
        if (!frame) {
            frame = document.createElement('iframe');
            frame.style.display = 'none';
            document.documentElement.appendChild(frame);
        }
        frame.src = address;
    }

    function send(message, callback) {
        if (callback) {
            var id = 'cb_' + (nextId++) + '_' + new Date().getTime();
            callbacks[id] = callback;
            message.callbackId = id;
        }
        queue.push(message);
        notify('yy://__QUEUE_MESSAGE__/');
    }

    window.WebViewJavascriptBridge = {
        callHandler: function (name, data, callback) {
            send({handlerName: name, data: data}, callback);
        },
        registerHandler: function (name, handler) {
            handlers[name] = handler;
        },
        send: function (data, callback) {
            send({data: data}, callback);
        },
        _fetchQueue: function () {
            var json = JSON.stringify(queue);
            queue = [];
            notify('yy://return/_fetchQueue/' + encodeURIComponent(json));
        },
        _handleMessageFromNative: function (json) {
            var message = JSON.parse(json);
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                }
                return;
            }
            var answer = function (data) {
                if (message.callbackId) {
                    send({responseId: message.callbackId, responseData: data});
                }
            };
            var handler = handlers[message.handlerName];
            if (handler) {
                handler(message.data, answer);
            }
        }
    };
    document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));
})();
