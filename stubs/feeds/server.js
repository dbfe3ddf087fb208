// Local stand-in for the web feeds the app reads, which can't be had here: the legacy Google News
// RSS feed, the softgames games JSON feed and the OpenWeatherMap 2.5 API. It answers from the data
// files in data/ by the request's own parameters, in the formats the app's parsers read.
//   GET /news?output=rss&topic=h&hl=en&num=30          RSS 2.0 of one topic (h w b n t el p e s m)
//   GET /news/url?...&url=X                            redirect to X (the feed's item links)
//   GET /categories/latest-games.json/?p=PARTNER       {"channel":{"games":[...]}} on one line
//   GET /data/2.5/forecast?q=City[,CC]|lat=&lon=|id=&units=metric&appid=KEY   5 day / 3 hour forecast
//   GET /data/2.5/find?q=Lon&type=like&appid=KEY       city search
//   GET /images/NAME.png, /games/SLUG, /articles/ID    placeholder images and pages
// Usage: node server.js [port]   (default 8089, listens on 127.0.0.1 only)
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');

const dataDir = path.join(__dirname, 'data');
const load = name => JSON.parse(fs.readFileSync(path.join(dataDir, name), 'utf8'));
const news = load('news.json');
const games = load('games.json');
const weather = load('weather.json');
const port = Number(process.argv[2] || process.env.FEEDS_PORT || 8089);

const esc = s => String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');

function send(res, status, type, body) {
    res.writeHead(status, { 'Content-Type': type });
    res.end(body);
}

const json = (res, status, obj) => send(res, status, 'application/json; charset=utf-8', JSON.stringify(obj));

// Legacy Google News item: "Title - Source", a redirect link carrying the article in &url=, and an
// escaped HTML description (image src protocol-relative, source name in the first font size="-1").
function newsItem(item, host) {
    const article = 'http://' + host + '/articles/' + item.id;
    const link = 'http://' + host + '/news/url?sa=t&fd=R&ct2=us&url=' + article;
    const html = '<table border="0" cellpadding="2" cellspacing="7" style="vertical-align:top;"><tr>'
        + '<td width="80" align="center" valign="top"><font style="font-size:85%;font-family:arial,sans-serif">'
        + '<a href="' + link + '"><img src="//' + host + '/images/' + item.image + '" alt="" border="1" width="80" height="80" />'
        + '<br /><font size="-2">' + item.source + '</font></a></font></td>'
        + '<td valign="top" class="j"><font style="font-size:85%;font-family:arial,sans-serif"><br /><div class="lh">'
        + '<a href="' + link + '"><b>' + item.title + '</b></a><br />'
        + '<font size="-1"><b><font color="#6f6f6f">' + item.source + '</font></b></font><br />'
        + '<font size="-1">' + item.summary + '</font></div></font></td></tr></table>';
    return '<item><title>' + esc(item.title + ' - ' + item.source) + '</title>'
        + '<link>' + esc(link) + '</link>'
        + '<guid isPermaLink="false">' + esc(item.id) + '</guid>'
        + '<category>' + esc(item.topic) + '</category>'
        + '<pubDate>' + esc(item.pubDate) + '</pubDate>'
        + '<description>' + esc(html) + '</description></item>';
}

function newsFeed(res, q, host) {
    if (q.get('output') !== 'rss') return send(res, 400, 'text/plain', 'output=rss expected');
    // An unknown or missing topic gives the top stories, as the real feed did.
    const topic = news.topics[q.get('topic')] || news.topics.h;
    const num = Number(q.get('num')) || topic.items.length;
    const items = topic.items.slice(0, num).map(i => newsItem(Object.assign({ topic: topic.name }, i), host));
    send(res, 200, 'application/rss+xml; charset=utf-8', '<?xml version="1.0" encoding="UTF-8"?>\n'
        + '<rss version="2.0"><channel><generator>local stand-in</generator>'
        + '<title>' + esc(topic.name) + ' - News</title><link>http://' + host + '/news</link>'
        + '<language>' + esc(q.get('hl') || 'en') + '</language>'
        + '<description>' + esc(topic.name) + '</description>' + items.join('') + '</channel></rss>\n');
}

function gamesFeed(res, name, host) {
    const list = games.categories[name];
    if (!list) return json(res, 404, { error: 'unknown category' });
    const rows = list.map(g => JSON.parse(JSON.stringify(g).split('{host}').join('http://' + host)));
    // One line: the client reads only the first line.
    send(res, 200, 'application/json; charset=utf-8', JSON.stringify({ channel: { games: rows } }) + '\n');
}

// --- OpenWeatherMap 2.5 -------------------------------------------------------------------------

const round = x => Math.round(x * 100) / 100;
// A city's time zone offset in seconds, from its longitude.
const tz = city => Math.round(city.lon / 15) * 3600;

function findCities(q, exact) {
    const [name, country] = q.split(',').map(s => s.trim().toLowerCase());
    return weather.cities.filter(c => (exact ? c.name.toLowerCase() === name : c.name.toLowerCase().includes(name))
        && (!country || c.country.toLowerCase() === country));
}

function nearest(lat, lon) {
    const d = c => (c.lat - lat) ** 2 + (c.lon - lon) ** 2;
    return weather.cities.reduce((a, b) => (d(b) < d(a) ? b : a));
}

// One reading of a city at time t (ms), derived from its data: a daily temperature curve around
// its base temperature and its weather pattern, which changes every six hours.
function reading(city, t, units) {
    const localHour = new Date(t + tz(city) * 1000).getUTCHours();
    const step = Math.floor(t / 3600000 / 6);
    const cond = weather.conditions[city.pattern[step % city.pattern.length]];
    const c = city.temp + 4 * Math.sin((localHour - 9) / 24 * 2 * Math.PI);
    const temp = x => round(units === 'metric' ? x : units === 'imperial' ? x * 9 / 5 + 32 : x + 273.15);
    const speed = 2 + (step % 5) * 0.7;
    return {
        dt: Math.floor(t / 1000),
        main: {
            temp: temp(c), feels_like: temp(c - 1), temp_min: temp(c - 0.5), temp_max: temp(c + 0.5),
            pressure: 1010 + (step % 7), sea_level: 1010 + (step % 7), grnd_level: 1005 + (step % 7),
            humidity: 55 + (step * 7) % 40, temp_kf: 0,
        },
        weather: [{
            id: cond.id, main: cond.main, description: cond.description,
            icon: cond.icon + (localHour >= 6 && localHour < 18 ? 'd' : 'n'),
        }],
        clouds: { all: cond.clouds },
        wind: { speed: round(units === 'imperial' ? speed * 2.237 : speed), deg: (step * 37) % 360 },
    };
}

function weatherApi(res, endpoint, q) {
    if (!q.get('appid'))
        return json(res, 401, { cod: 401, message: 'Invalid API key. Please see https://openweathermap.org/faq#error401 for more info.' });
    const units = q.get('units') || 'standard';
    if (endpoint === 'find') {
        if (!q.get('q')) return json(res, 400, { cod: '400', message: 'Nothing to geocode' });
        const now = Date.now();
        const list = findCities(q.get('q'), q.get('type') === 'accurate').map(city => {
            const r = reading(city, now, units);
            return {
                id: city.id, name: city.name, coord: { lat: city.lat, lon: city.lon }, main: r.main, dt: r.dt,
                wind: r.wind, sys: { country: city.country }, rain: null, snow: null, clouds: r.clouds, weather: r.weather,
            };
        });
        return json(res, 200, { message: 'like', cod: '200', count: list.length, list });
    }
    let city;
    if (q.get('q')) city = findCities(q.get('q'), true)[0];
    else if (q.get('id')) city = weather.cities.find(c => String(c.id) === q.get('id'));
    else if (q.get('lat') && q.get('lon')) city = nearest(Number(q.get('lat')), Number(q.get('lon')));
    else return json(res, 400, { cod: '400', message: 'Nothing to geocode' });
    if (!city) return json(res, 404, { cod: '404', message: 'city not found' });
    const cnt = Math.min(Number(q.get('cnt')) || 40, 40);
    const start = Math.ceil(Date.now() / 10800000) * 10800000;
    const list = [];
    for (let k = 0; k < cnt; k++) {
        const r = reading(city, start + k * 10800000, units);
        list.push(Object.assign(r, {
            visibility: 10000, pop: r.weather[0].id < 700 ? 0.6 : 0,
            sys: { pod: r.weather[0].icon.slice(-1) },
            dt_txt: new Date(r.dt * 1000).toISOString().replace('T', ' ').slice(0, 19),
        }));
    }
    const offset = tz(city);
    const midnight = Math.floor(Date.now() / 86400000) * 86400;
    json(res, 200, {
        cod: '200', message: 0, cnt, list,
        city: {
            id: city.id, name: city.name, coord: { lat: city.lat, lon: city.lon }, country: city.country,
            population: 0, timezone: offset, sunrise: midnight + 6 * 3600 - offset, sunset: midnight + 18 * 3600 - offset,
        },
    });
}

function page(res, title) {
    send(res, 200, 'text/html; charset=utf-8', '<!DOCTYPE html><html><head><title>' + esc(title)
        + '</title></head><body><h1>' + esc(title) + '</h1><p>Placeholder page of the local stand-in server.</p></body></html>\n');
}

const server = http.createServer((req, res) => {
    const url = new URL(req.url, 'http://' + (req.headers.host || '127.0.0.1'));
    const host = req.headers.host || '127.0.0.1:' + port;
    const p = url.pathname;
    let m;
    console.log(new Date().toISOString() + ' ' + req.method + ' ' + req.url);
    if (p === '/news') return newsFeed(res, url.searchParams, host);
    if (p === '/news/url' && url.searchParams.get('url')) {
        res.writeHead(302, { Location: url.searchParams.get('url') });
        return res.end();
    }
    if ((m = p.match(/^\/categories\/([\w-]+)\.json\/?$/))) return gamesFeed(res, m[1], host);
    if ((m = p.match(/^\/data\/2\.5\/(forecast|find)$/))) return weatherApi(res, m[1], url.searchParams);
    if ((m = p.match(/^\/images\/([\w-]+\.png)$/)) && fs.existsSync(path.join(dataDir, 'images', m[1])))
        return send(res, 200, 'image/png', fs.readFileSync(path.join(dataDir, 'images', m[1])));
    if ((m = p.match(/^\/(games|articles)\/([\w-]+)$/))) return page(res, m[2].replace(/-/g, ' '));
    send(res, 404, 'text/plain', 'not found\n');
});

server.listen(port, '127.0.0.1', () => console.log('feed stand-in listening on http://127.0.0.1:' + port));
