// Stand-in for the game server (not the real one): what the app uses, sessions in memory.
const http = require('http');
const { Server } = require('socket.io');

const sessions = { MIDERIA: { 1: { id: 1, name: 'Lark', bardic_inspiration: 'd8' }, 2: { id: 2, name: 'Brom', bardic_inspiration: '' } } };

const server = http.createServer((req, res) => {
  const m = req.method === 'PUT' && req.url.match(/^\/api\/sessions\/(\w+)\/creatures\/(\d+)$/);
  const creature = m && sessions[m[1]]?.[m[2]];
  if (!creature) return res.writeHead(404).end();
  let body = '';
  req.on('data', (chunk) => (body += chunk));
  req.on('end', () => {
    res.end(JSON.stringify(Object.assign(creature, JSON.parse(body))));
    io.to(m[1]).emit('creature', creature);
  });
});

const io = new Server(server);
io.on('connection', (socket) => {
  socket.on('join', ({ code, creatureId }) => {
    socket.join(code);
    const creature = sessions[code]?.[creatureId];
    if (creature) socket.emit('creature', creature);
  });
  socket.on('dice:roll', ({ sides, count, modifier, label }) => {
    let total = modifier;
    for (let i = 0; i < count; i++) total += 1 + Math.floor(Math.random() * sides);
    console.log(`${label} Total: ${total}`);
    io.to([...socket.rooms]).emit('dice:result', { label, total });
  });
});

server.listen(process.env.PORT || 3000, '127.0.0.1', () => console.log(`listening on ${server.address().port}`));
