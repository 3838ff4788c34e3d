// Shared by the app's pages: the backend's address from the app's one settings file, JSON over
// HTTP, the native bridge the screen hands in, and plain list and detail views of records.
var App = {
    backend: function () {
        var x = new XMLHttpRequest();
        x.open('GET', '../../../settings.properties', false);
        x.send();
        return /backend\.url=(\S+)/.exec(x.responseText)[1];
    },
    // a bridge method: called directly once the page has loaded, or through the engine's invoke
    call: function (bridge, method, args) {
        var b = window[bridge];
        if (!b) return null;
        return b[method] ? b[method].apply(b, args || []) : b.invoke(method, JSON.stringify(args || []));
    },
    back: function () {
        ['mainWeb', 'imPush', 'details', 'openCameraViewer', 'IMUserInfo'].some(function (b) {
            return window[b] && (App.call(b, 'back'), true);
        });
    },
    params: function () {
        var p = App.call('mainWeb', 'getParams');
        return p ? JSON.parse(p) : {};
    },
    request: function (method, path, body, done) {
        var x = new XMLHttpRequest();
        x.open(method, App.backend() + path);
        x.setRequestHeader('Content-Type', 'application/json');
        x.onload = function () { done(JSON.parse(x.responseText)); };
        x.send(body ? JSON.stringify(body) : null);
    },
    get: function (path, done) { App.request('GET', path, null, done); },
    post: function (path, body, done) { App.request('POST', path, body, done); },
    // "#/view/{id}/..." gives id (and the parts after it); the older pages take "?id={id}"
    view: function () {
        var m = /#\/view\/(.*)/.exec(location.hash) || /[?&]id=([^&]*)/.exec(location.search);
        return m ? m[1].split('/').map(decodeURIComponent) : null;
    },
    // a plain form: an input per [id, placeholder, type]; its button hands the values and the
    // message line to send
    form: function (fields, label, send) {
        var box = document.getElementById('content'), msg = App.text('p', ''), b = App.text('button', label);
        fields.forEach(function (f) {
            var i = document.createElement('input');
            i.id = f[0]; i.placeholder = f[1]; i.type = f[2] || 'text';
            box.appendChild(i); box.appendChild(document.createElement('br'));
        });
        b.onclick = function () {
            var body = {account: App.params().account};
            fields.forEach(function (f) { body[f[0]] = document.getElementById(f[0]).value; });
            send(body, msg);
        };
        box.appendChild(b); box.appendChild(msg);
    },
    text: function (tag, s) { var e = document.createElement(tag); e.textContent = s == null ? '' : s; return e; },
    // a record's pictures (backend paths)
    pictures: function (d, box) {
        (d.pictures || []).forEach(function (p) {
            var i = document.createElement('img');
            i.src = App.backend() + p; i.width = 96;
            box.appendChild(i);
        });
    },
    // the child's records of a kind (those keep() takes) as a list, or one record when the address names it
    records: function (kind, more, keep) {
        var box = document.getElementById('content'), view = App.view();
        box.innerHTML = '';
        if (view) {
            App.get('page/records/' + kind + '/' + encodeURIComponent(view[0]), function (r) {
                var d = r.data || {};
                box.appendChild(App.text('h3', d.title));
                box.appendChild(App.text('p', d.content));
                box.appendChild(App.text('small', (d.teacher || '') + ' ' + (d.cdate || '')));
                if (more) more(d, box);
            });
            return;
        }
        var c = App.params().child || {};
        App.get('page/records/' + kind + '?classId=' + (c.class_id || '') + '&schoolId=' + (c.school_id || '')
            + '&uid=' + (c.uid || ''), function (r) {
            r.data = (r.data || []).filter(keep || Boolean);
            r.data.forEach(function (d) {
                var a = document.createElement('a');
                a.href = '#/view/' + encodeURIComponent(d.id);
                a.appendChild(App.text('b', d.title));
                a.appendChild(App.text('small', ' ' + (d.cdate || '')));
                a.onclick = function () { setTimeout(function () { App.records(kind, more, keep); }, 0); };
                box.appendChild(a);
                box.appendChild(document.createElement('br'));
            });
            if (!(r.data || []).length) box.appendChild(App.text('p', '暂无数据'));
        });
    }
};
window.refresh = function () { location.reload(); };
