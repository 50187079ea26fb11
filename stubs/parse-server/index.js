// Stand-in for the app's Parse backend: parse-server on PostgreSQL (started by stubs/backend.sh).
// The classes come from schema.js, the cloud functions from cloud/main.js; seed.json is loaded into an empty database.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const schema = require('./schema');
const seed = require('./seed.json');

const port = Number(process.env.PARSE_PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;
const config = {
  databaseURI: process.env.DATABASE_URI,
  appId: process.env.PARSE_APP_ID || 'fieldsales',
  masterKey: process.env.PARSE_MASTER_KEY || 'fieldsales-master',
  masterKeyIps: ['127.0.0.1', '::1'],
  serverURL,
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  filesAdapter: new FSFilesAdapter(),
  fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
  logsFolder: process.env.LOGS_DIR || './logs',
  schema: { definitions: schema, strict: false, lockSchemas: false, deleteExtraFields: false },
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  silent: true,
};

async function loadSeed() {
  const Parse = require('parse/node');
  // count() without a constraint is a table-size estimate on PostgreSQL (0 or -1 before ANALYZE)
  if (await new Parse.Query(Parse.User).first({ useMasterKey: true })) return;
  const made = {};
  for (const row of seed) {
    const obj = row.className === '_User' ? new Parse.User() : new Parse.Object(row.className);
    for (const [key, value] of Object.entries(row.fields)) {
      obj.set(key, typeof value === 'string' && value.startsWith('@') ? made[value.slice(1)] : value);
    }
    made[row.ref] = await obj.save(null, { useMasterKey: true });
  }
}

(async () => {
  const server = new ParseServer(config);
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.listen(port, '127.0.0.1', async () => {
    await loadSeed();
    console.log(`parse-server ready on ${serverURL}`);
  });
})().catch((e) => { console.error(e); process.exit(1); });
