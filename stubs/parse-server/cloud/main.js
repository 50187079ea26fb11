// Stand-in for the app's server-side cloud code: each function does its work with queries on the data.
