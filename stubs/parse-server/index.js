// Stand-in for the app's Parse backend: parse-server on PostgreSQL (started by stubs/backend.sh).
// The classes come from schema.js, the cloud functions from cloud/main.js; seed.json is loaded into an empty database.
// Beside it: the store page the app shows after a survey or checklist, a stand-in for Cognito identity (the sign-in
// service that gives S3Utils its keys) and s3rver, a stand-in for S3, on 127.0.0.1:${S3_PORT:-4569} with the app's bucket.
const path = require('path');
const { Readable } = require('stream');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const S3rver = require('s3rver');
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
  // a field whose type schema.js changes is made anew in a database of an earlier start
  schema: { definitions: schema, strict: false, lockSchemas: false, deleteExtraFields: false, recreateModifiedFields: true },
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

// The AWS SDK sends an upload in signed chunks (aws-chunked), which s3rver would store as sent: it gets the data alone.
async function unchunk(ctx, next) {
  if (String(ctx.get('x-amz-content-sha256')).startsWith('STREAMING-')) {
    const received = [];
    for await (const part of ctx.req) received.push(part);
    const body = Buffer.concat(received), data = [];
    for (let at = 0; at < body.length;) { // each chunk: "<hex size>;chunk-signature=...\r\n<data>\r\n"
      const eol = body.indexOf('\r\n', at), size = parseInt(body.toString('latin1', at, eol), 16);
      data.push(body.subarray(eol + 2, eol + 2 + size));
      at = eol + 4 + size;
    }
    ctx.req = Readable.from([Buffer.concat(data)]);
  }
  return next();
}

// The store's name and its latest submission: a survey's answers (labelled by the store's survey) or a checklist signed off.
const esc = (text) => String(text).replace(/[&<>"]/g, (c) => `&#${c.charCodeAt(0)};`);
async function storePage(req, res) {
  const Parse = require('parse/node');
  const M = { useMasterKey: true };
  try {
    const branch = await new Parse.Query('Branch').get(req.params.branchId, M);
    const mine = (className) => new Parse.Query(className).equalTo('branch', branch);
    const [consent, checklist, survey] = await Promise.all([mine('ConsentSurvey').descending('createdAt').first(M),
      mine('ScorecardBranchInstance').exists('completedAt').descending('completedAt').include('scorecard').first(M),
      mine('Survey').first(M)]);
    let body = '<p>Nothing submitted yet</p>';
    if (consent && !(checklist && checklist.get('completedAt') > consent.createdAt)) {
      const labels = Object.fromEntries(((survey && survey.get('surveyData')) || []).map((v) => [v.id, v.label]));
      body = `<h2>${esc(survey ? survey.get('name') : 'Survey')}</h2><p>Submitted ${consent.createdAt.toISOString()}</p><ul>`
        + Object.entries(JSON.parse(consent.get('answers'))).map(([id, a]) => `<li>${esc(labels[id] || id)}: ${esc(a)}</li>`).join('')
        + '</ul>' + (consent.get('signature') ? `<img src="${esc(consent.get('signature'))}">` : '');
    } else if (checklist) {
      body = `<h2>${esc(checklist.get('scorecard').get('Name'))}</h2><p>Signed off ${checklist.get('completedAt').toISOString()}</p>`;
    }
    res.send(`<html><body><h1>${esc(branch.get('Name'))}</h1>${body}</body></html>`);
  } catch (e) {
    res.status(404).send(esc(e.message));
  }
}

(async () => {
  const server = new ParseServer(config);
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.get('/store/:branchId', storePage);
  // Cognito identity's GetId and GetCredentialsForIdentity: one identity, holding s3rver's own keys
  app.post('/cognito', express.json({ type: () => true }), (req, res) => {
    const IdentityId = 'eu-west-2:local';
    res.type('application/x-amz-json-1.1').json(req.get('X-Amz-Target').endsWith('.GetId') ? { IdentityId } : { IdentityId,
      Credentials: { AccessKeyId: 'S3RVER', SecretKey: 'S3RVER', SessionToken: 'local', Expiration: Date.now() / 1000 + 3600 } });
  });
  const s3 = new S3rver({ address: '127.0.0.1', port: Number(process.env.S3_PORT || 4569), directory: './s3', silent: true,
    configureBuckets: [{ name: 'rsc-promotors' }] });
  s3.middleware.unshift(unchunk);
  await s3.run();
  app.listen(port, '127.0.0.1', async () => {
    await loadSeed();
    console.log(`parse-server ready on ${serverURL}`);
  });
})().catch((e) => { console.error(e); process.exit(1); });
