# Levels 51 to 58: each starts with "level NUMBER SECONDS" (0 seconds: no time limit),
# then a line for each row of 11 bricks: . none, 1 to 3 hits to break, b one hit and a bonus.
level 51 190
.1b13.131b.
1111.1b11.1
121.1211.1b
b1.1131.131
level 52 0
1b13.131b.3
111.1b11.11
21.1211.1b1
1.1131.1311
.11b1.1111.
level 53 194
b13.131b.31
11.1b11.111
level 54 196
13.131b.311
1.1b11.111b
.1211.1b12.
level 55 0
3.131b.3113
.1b11.111b.
1211.1b12.1
131.1311.1b
level 56 200
.131b.3113.
1b11.111b.1
211.1b12.12
31.1311.1b1
1.1111.1111
level 57 202
131b.3113.b
b11.111b.11
level 58 0
31b.3113.b1
11.111b.111
1.1b12.121b
