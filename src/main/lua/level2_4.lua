-- Folder 2, level 4: 4 electron(s), target zone right.
level{ground = "L_Ground1.png", scale = 1.3, target = {2, 667, 214}, score = {2, 28, 56, 112, 3, 4}, clouds = 3, revive = true,
	{2, 2.23, 2.01, -3.32, 1.5}, {3, 2.7, 2.79, -0.45, -1.49}, {1, 3.17, 2.01}, {2, 3.64, 2.79, 0.14, 3.64}}
