// Local stand-in data: seeds the local parse-server (stubs/parse/config.json) with the classes the
// app queries, from seed/<ClassName>.json. A value {"__file": "x.png"} becomes a Parse file
// uploaded from seed/images/x.png. Uses the master key, so it also creates the classes the app
// writes (parse-server refuses class creation to clients). Each seeded class is emptied first: its
// rows live in the machine's database, but the files they name in this checkout's stubs/.run/parse.
'use strict';
const fs = require('fs');
const path = require('path');
const config = require('./config.json');

const base = config.serverURL;
const headers = {
    'X-Parse-Application-Id': config.appId,
    'X-Parse-Master-Key': config.masterKey,
};
const dir = path.join(__dirname, 'seed');
// Classes the app writes, with the columns it writes (_Installation, with GCMSenderId, is built in).
const written = {
    Feedback: ['Content', 'Email', 'Type', 'Brand', 'Model', 'SDKVersion'],
};
const uploaded = {};

async function call(method, url, body, type) {
    const res = await fetch(base + url, {
        method,
        headers: Object.assign({ 'Content-Type': type || 'application/json' }, headers),
        body: body === undefined ? undefined : type ? body : JSON.stringify(body),
    });
    const json = await res.json();
    if (!res.ok) throw new Error(method + ' ' + url + ': ' + JSON.stringify(json));
    return json;
}

async function schema(className) {
    try {
        return await call('GET', '/schemas/' + className);
    } catch (e) {
        return null;
    }
}

async function upload(name) {
    if (!uploaded[name]) {
        const data = fs.readFileSync(path.join(dir, 'images', name));
        const file = await call('POST', '/files/' + name, data, 'image/png');
        uploaded[name] = { __type: 'File', name: file.name, url: file.url };
    }
    return uploaded[name];
}

async function seedClass(className, rows) {
    if (await schema(className)) {
        const old = await call('GET', '/classes/' + className + '?limit=10000&keys=objectId');
        for (const o of old.results) await call('DELETE', '/classes/' + className + '/' + o.objectId);
    }
    for (const row of rows) {
        const obj = {};
        for (const [key, value] of Object.entries(row))
            obj[key] = value && value.__file ? await upload(value.__file) : value;
        await call('POST', '/classes/' + className, obj);
    }
    console.log(className + ': ' + rows.length + ' rows seeded');
}

async function addColumns(className, columns) {
    const existing = await schema(className);
    const fields = {};
    for (const c of columns)
        if (!existing || !existing.fields[c]) fields[c] = { type: 'String' };
    if (Object.keys(fields).length === 0) return;
    await call(existing ? 'PUT' : 'POST', '/schemas/' + className, { className, fields });
    console.log(className + ': columns ' + Object.keys(fields).join(', ') + ' created');
}

async function main() {
    for (const file of fs.readdirSync(dir).filter(f => f.endsWith('.json')).sort()) {
        const rows = JSON.parse(fs.readFileSync(path.join(dir, file), 'utf8'));
        await seedClass(path.basename(file, '.json'), rows);
    }
    for (const [className, columns] of Object.entries(written))
        await addColumns(className, columns);
}

main().catch(e => {
    console.error(e.message);
    process.exit(1);
});
